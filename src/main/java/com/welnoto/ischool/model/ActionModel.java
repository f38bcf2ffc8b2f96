package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * The actions recorded by a dormitory check.
 */
public class ActionModel implements IJsonModel {

	@JsonList(itemType = ActionItem.class)
	public List<ActionItem> list;

	public static class ActionItem implements IJsonModel {
		// "yyyy-MM-dd HH:mm:ss"
		public String atime;
		// Photo of the action; empty for a text-only row
		public String image;
		public String mtext;
	}
}
