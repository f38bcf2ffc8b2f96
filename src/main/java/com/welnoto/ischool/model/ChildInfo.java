package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * A child of the user, with the classes he is in.
 */
public class ChildInfo implements IJsonModel, Serializable {

	public long uid;

	public String username;

	@JsonAlias("icon,avatar")
	public String icon;

	@JsonList(itemType = Group.class)
	public List<Group> ownClasses;
}
