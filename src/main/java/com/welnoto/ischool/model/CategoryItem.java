package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * One item of a school list (campus safety or wonderful moments): title, picture, page and time.
 */
public class CategoryItem implements IJsonModel {

	public String title;

	// Picture of the item; empty for a text-only row
	public String image;

	// Uri (web page or app page) opened when the item is tapped; may be empty
	public String url;

	// "yyyy-MM-dd HH:mm"
	public String time;
}
