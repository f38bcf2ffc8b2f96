package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * A payment made for a child at a school: what for, how much, and the paid period (seconds).
 */
public class PayRecord implements IJsonModel {
	public String name;
	public String money;
	public long payTime;
	public long endTime;
}
