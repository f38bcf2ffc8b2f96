/*
 * Lists the subjects a topic can be filed under, each an int id and a title, as the JSON mapper
 * fills them.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * The subjects a topic can be filed under.
 */
public class TopicSubjectList implements IJsonModel {

	@JsonList(itemType = TopicSubject.class)
	public List<TopicSubject> subjects;

	public static class TopicSubject implements IJsonModel {
		public int id;
		public String title;
	}
}
