package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * The files of a class's learning bag.
 */
public class LearnBagModel implements IJsonModel {

	@JsonList(itemType = LearnBagItem.class)
	public List<LearnBagItem> data;

	public static class LearnBagItem implements IJsonModel {
		// File name
		public String title;
		public String send_time;
		// Bytes
		public long size;
		public String file_url;
	}
}
