package com.welnoto.ischool.api;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;

/**
 * Common part of every backend answer: {"resultCode":0,"message":"…","timestamp":…}.
 * resultCode 0 means success; resultMsg carries the server's message otherwise.
 */
public class ApiResult implements IJsonModel {

	public int resultCode;

	@JsonAlias("message")
	public String resultMsg;

	// Server time of the answer (ms; a new comment takes it as its createTs)
	public long timestamp;
}
