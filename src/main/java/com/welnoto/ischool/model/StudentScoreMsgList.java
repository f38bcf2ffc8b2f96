/*
 * One page of a child's score messages with the total record count over all pages.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * One page of a child's scores.
 */
public class StudentScoreMsgList implements IJsonModel {

	/**
	 * itemType tells the mapper which class to build for each element.
	 */
	@JsonList(itemType = StudentScoreMsg.class)
	public List<StudentScoreMsg> studentScoreMsgs;

	public int totalRecordCount;
}
