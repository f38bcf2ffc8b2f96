package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * A service shown in the discover list.
 */
public class DiscoverServiceNew implements IJsonModel {

	public String image;

	public String title;

	public String subTitle;
}
