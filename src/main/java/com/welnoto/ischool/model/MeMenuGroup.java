package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * A group of entries of the "me" menu.
 */
public class MeMenuGroup implements IJsonModel {

	// An entry; a tap opens its uri
	public static class MenuItem implements IJsonModel {
		public String name;
		public String iconUrl;
		public String uri;
	}
}
