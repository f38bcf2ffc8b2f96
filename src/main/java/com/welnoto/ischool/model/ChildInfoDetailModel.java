package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * A child's details with the schools he is registered at.
 */
public class ChildInfoDetailModel implements IJsonModel {

	public String avatar;

	public String username;

	@JsonList(itemType = SchoolModel.class)
	public List<SchoolModel> school;
}
