/*
 * Holds the three sets of choices that narrow the app list: grades, subjects and categories. Each
 * choice pairs a numeric value with its display name.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * The choices by which the app list can be narrowed.
 */
public class NewMenuItemFilter implements IJsonModel {

	@JsonList(itemType = NewMenuItemType.class)
	public List<NewMenuItemType> grades;

	@JsonList(itemType = NewMenuItemType.class)
	public List<NewMenuItemType> subjects;

	@JsonList(itemType = NewMenuItemType.class)
	public List<NewMenuItemType> categories;

	/**
	 * By NewMenuItem's match methods, a value of 0 passed in matches every entry.
	 */
	public static class NewMenuItemType implements IJsonModel {
		public int value;
		public String name;
	}
}
