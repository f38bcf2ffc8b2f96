package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * A semester of a child, handed to a web page as JSON.
 */
public class ChildSemesterInfo implements IJsonModel {

	public long uid;

	public String semesterId;

	public String name;
}
