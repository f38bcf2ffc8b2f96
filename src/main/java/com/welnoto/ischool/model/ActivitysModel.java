package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * An activity a topic can be tagged with. Times are milliseconds as text.
 */
public class ActivitysModel implements IJsonModel {

	private String id;
	private String name;
	private String startTime;
	private String endTime;
	private int participateCount;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public int getParticipateCount() {
		return participateCount;
	}
}
