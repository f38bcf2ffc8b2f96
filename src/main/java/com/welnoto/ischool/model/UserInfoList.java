/*
 * Holds the users that face recognition returned, each with an id, avatar, name and class name.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * Users found by face recognition.
 */
public class UserInfoList implements IJsonModel {

	@JsonList(itemType = UserInfoModel.class)
	public List<UserInfoModel> list;

	/**
	 * Serializable, unlike the outer list, so a single match can be put into an Intent or Bundle.
	 */
	public static class UserInfoModel implements IJsonModel, Serializable {
		public long uid;
		public String avatar;
		public String name;
		public String class_name;
	}
}
