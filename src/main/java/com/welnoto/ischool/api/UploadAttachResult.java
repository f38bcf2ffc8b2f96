package com.welnoto.ischool.api;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One uploaded file as the server describes it. The whole JSON object is kept in rawInfo, since
 * it is handed on as the attach of a topic, comment or question.
 */
@JsonCustomFill
public class UploadAttachResult implements IJsonModel, Serializable {

	public boolean success;

	public String fileId;

	public String url;

	@JsonIgnore
	public String rawInfo;

	private void onAfterFillJsonModel(JSONObject json) {
		rawInfo = json.toString();
	}
}
