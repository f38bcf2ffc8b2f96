package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * A child's impressions (evaluation marks) of a semester, handed to a web page as JSON.
 */
public class ChildRadar implements IJsonModel {

	public User childInfo;

	@JsonList(itemType = Impression.class)
	public List<Impression> impressions1;

	@JsonList(itemType = Impression.class)
	public List<Impression> impressions2;

	public static class Impression implements IJsonModel {
		public String name;
		public int count;
	}
}
