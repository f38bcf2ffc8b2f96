package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.JsonMappingManager;

import org.json.JSONArray;

/**
 * The attachments of an old-style Topic. toJsonString gives the form that
 * JsonMappingManager.fillModel reads back (lists under their field names).
 */
public class Attach extends AttachV2 {

	public static Attach parseForJsonArray(JSONArray array) {
		Attach attach = new Attach();
		attach.fill(array);
		return attach;
	}

	public String toJsonString() {
		return JsonMappingManager.toJson(this).toString();
	}
}
