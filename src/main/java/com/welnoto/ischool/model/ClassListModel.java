/*
 * Lists the classes a topic may be sent to, each a group id and a class name, as the JSON mapper
 * fills them.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * The classes a topic can be sent to.
 */
public class ClassListModel implements IJsonModel {

	@JsonList(itemType = ClassModel.class)
	public List<ClassModel> classList;

	/**
	 * Serializable, unlike the outer list, so a single entry can be put into an Intent or Bundle.
	 */
	public static class ClassModel implements IJsonModel, Serializable {
		public long groupId;
		public String className;
	}
}
