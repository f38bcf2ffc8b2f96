package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * An advert (banner or welcome page) that opens url.
 */
public class NewAdModel implements IJsonModel, Serializable {

	public long id;

	public String image;

	public String url = "";

	public String title;

	// When the advert stops showing (ms)
	public long offlineTime;
}
