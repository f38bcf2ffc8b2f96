package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * Where a school's face recognition server is.
 */
public class ChildSchoolServer implements IJsonModel {

	public String extip;
}
