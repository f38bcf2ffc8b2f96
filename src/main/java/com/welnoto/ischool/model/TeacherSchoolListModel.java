package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * The schools a teacher manages.
 */
public class TeacherSchoolListModel implements IJsonModel {

	@JsonList(itemType = SchoolInfo.class)
	public List<SchoolInfo> list;

	public static class SchoolInfo implements IJsonModel {
		// The school's group id
		public long groupId;
		public String schoolName;
	}
}
