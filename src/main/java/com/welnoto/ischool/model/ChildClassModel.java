package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * A class a child is in.
 */
public class ChildClassModel implements IJsonModel, Serializable {

	public long groupid;

	public String fullName;
}
