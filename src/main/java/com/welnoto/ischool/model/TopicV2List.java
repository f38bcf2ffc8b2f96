/*
 * One page of topics with the total record count; the JSON mapper builds each item as a TopicV2.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * One page of topics.
 */
public class TopicV2List implements IJsonModel {

	@JsonList(itemType = TopicV2.class)
	public List<TopicV2> topics;

	public int totalRecordCount;
}
