package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * The children (students) of a class.
 */
public class ChildList implements IJsonModel {

	@JsonList(itemType = User.class)
	public List<User> childs;
}
