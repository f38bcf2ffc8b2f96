package com.welnoto.ischool.im.model;

import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * What every message that arrives over the push connection has in common.
 */
public class IMMessage implements IJsonModel, IDbModel, Serializable {

	public static final int TARGET_PRIVATE = 1;
	public static final int TARGET_GROUP = 2;
	public static final int TARGET_PUBLISH = 3;
	public static final int TARGET_PROTOCOL = 4;

	// One of the TARGET_* kinds
	public int target;

	// Sender id as text: a uid, or a publish account's pid
	public String from;

	// Send time, seconds
	public long ts;
}
