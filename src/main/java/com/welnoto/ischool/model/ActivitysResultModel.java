/*
 * Holds one page of activities as the JSON mapper fills it: the total page count and that page's
 * items, read through getters.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * One page of activities.
 */
public class ActivitysResultModel implements IJsonModel {

	private int totalPageCount;

	/**
	 * itemType names the element class, because the list's generic type is erased at runtime.
	 */
	@JsonList(itemType = ActivitysModel.class)
	private List<ActivitysModel> list;

	public int getTotalPageCount() {
		return totalPageCount;
	}

	public List<ActivitysModel> getList() {
		return list;
	}
}
