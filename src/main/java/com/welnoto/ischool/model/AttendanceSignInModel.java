/*
 * Read-only attendance record: the JSON mapper fills the private fields, and the getters expose
 * them; nothing here sets or checks the values.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * One student's attendance (sign-in) record of a day.
 */
public class AttendanceSignInModel implements IJsonModel, Serializable {

	private long uid;
	private String uname;
	private String mobile;
	private String remark;
	// "yyyy-MM-dd"
	private String date;

	public long getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getMobile() {
		return mobile;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * Returns the text exactly as received; no date parsing happens here.
	 */
	public String getDate() {
		return date;
	}
}
