package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;

import org.json.JSONObject;

/**
 * The user's profile, kept whole as JSON text for web pages.
 */
@JsonCustomFill
public class UserProfile implements IJsonModel {

	@JsonIgnore
	public String raw;

	private void onAfterFillJsonModel(JSONObject json) {
		raw = json.toString();
	}
}
