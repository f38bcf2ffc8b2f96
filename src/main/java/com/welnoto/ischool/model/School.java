package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * A school with its home page: avatar, motto (sign), banner and navigation entries.
 */
public class School implements IJsonModel, Serializable {

	public long id;

	public String name;

	public String avatar;

	public String sign;

	public String banner;

	@JsonList(itemType = Navigation.class)
	public List<Navigation> navigations;

	public static class Navigation implements IJsonModel, Serializable {
		public String name;
		public String uri;
		public String avatar;
	}
}
