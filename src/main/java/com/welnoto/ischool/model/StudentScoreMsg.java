package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * A score of a child as the score list shows it: the report, its subject and date, the score.
 */
public class StudentScoreMsg implements IJsonModel {

	public long reportId;

	public String name;

	public int courseType;

	public long date;

	public float score;

	public String grade;
}
