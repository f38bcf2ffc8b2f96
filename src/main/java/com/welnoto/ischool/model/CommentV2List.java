/*
 * One page of comments plus the total record count across all pages, which lets a caller tell
 * whether more remain.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * One page of a topic's comments.
 */
public class CommentV2List implements IJsonModel {

	@JsonList(itemType = CommentV2.class)
	public List<CommentV2> comments;

	public int totalRecordCount;
}
