package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * The users who have (or have not) praised a topic.
 */
public class PraiseUserList implements IJsonModel {

	@JsonList(itemType = PraiseUser.class)
	public List<PraiseUser> users;

	public static class PraiseUser implements IJsonModel {
		public String user_name;
	}
}
