/*
 * Topic model in a newer JSON shape, filled by the JSON mapping, with type codes that differ from
 * Topic's. The attachment field is @JsonIgnore and is parsed by a custom hook from the attaches
 * array.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonCustomFill
public class TopicV2 implements IJsonModel, Serializable {

	public static final int TOPIC_TYPE_ALL = 0;
	public static final int TOPIC_TYPE_HOMEWORK = 2;
	public static final int TOPIC_TYPE_NOTIFICATION = 1;
	public static final int TOPIC_TYPE_VOTE = 3;
	public static final int TOPIC_TYPE_Signin_MOOD = 12;

	public long id;
	@JsonAlias("topictype")
	public int topicType;
	public String content;
	public long createTs;
	public int recommend;
	public int praiseCount;
	public int commentCount;
	public int commentUserCount;
	public boolean isIPraised;
	public boolean editable;
	public String subjectTitle;
	public User author;
	@JsonIgnore
	private AttachV2 attach;
	public String honorIconUrl;
	public int subject;

	public void setAttach(AttachV2 attach) {
		this.attach = attach;
	}

	public AttachV2 getAttach() {
		return attach;
	}

	/**
	 * Builds attach from the attaches array; an absent or empty array leaves attach unchanged,
	 * null on a new object.
	 */
	private void onAfterFillJsonModel(JSONObject json) {
		JSONArray attachJsonArray = json.optJSONArray("attaches");
		if (null != attachJsonArray && attachJsonArray.length() > 0) {
			attach = AttachV2.parseForJsonArray(attachJsonArray);
		}
	}
}
