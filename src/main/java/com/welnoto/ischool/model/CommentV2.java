package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A comment on a topic. Like TopicV2, its attach comes from the "attaches" array.
 */
@JsonCustomFill
public class CommentV2 implements IJsonModel, Serializable {

	public String content;

	public long createTs;

	public User sender;

	// The user replied to; uid 0 when the comment is no reply
	public UserBase replyto = new UserBase();

	@JsonIgnore
	private AttachV2 attach;

	public AttachV2 getAttach() {
		return attach;
	}

	public void setAttach(AttachV2 attach) {
		this.attach = attach;
	}

	private void onAfterFillJsonModel(JSONObject json) {
		JSONArray attachJsonArray = json.optJSONArray("attaches");
		if (null != attachJsonArray && attachJsonArray.length() > 0) {
			attach = AttachV2.parseForJsonArray(attachJsonArray);
		}
	}
}
