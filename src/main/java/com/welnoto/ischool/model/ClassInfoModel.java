package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * A class of a school's attendance view.
 */
public class ClassInfoModel implements IJsonModel, Serializable {

	public long classid;

	public String classsid;

	public String class_name;
}
