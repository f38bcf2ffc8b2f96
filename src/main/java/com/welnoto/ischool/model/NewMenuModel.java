package com.welnoto.ischool.model;

import com.welnoto.ischool.App;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;
import com.welnoto.ischool.scheme.SchemeParserManager;

import java.io.Serializable;
import java.util.List;

/**
 * A section of the home menu with its entries (apps).
 */
public class NewMenuModel implements IJsonModel, Serializable {

	public String title;

	public int order;

	public boolean isFold;

	@JsonList(itemType = NewMenuItem.class)
	public List<NewMenuItem> list;

	public static class NewMenuItem implements IJsonModel, Serializable {
		public long id;
		public String title;
		public String icon;
		// What the entry opens: an app scheme or a web address
		public String uri;
		// The chat contact behind the entry, whose unread messages light the red dot
		public long uid;
		public boolean showRed;
		public boolean canEdit;
		// 0 where the entry is meant for every grade, subject or category
		public int grade;
		public int subject;
		public int category;

		// value 0 means any
		public boolean matchGrade(int value) {
			return value == 0 || grade == 0 || grade == value;
		}

		public boolean matchSubject(int value) {
			return value == 0 || subject == 0 || subject == value;
		}

		public boolean matchCategory(int value) {
			return value == 0 || category == 0 || category == value;
		}

		public void go() {
			SchemeParserManager.showScheme(App.getAppContext(), uri);
		}
	}
}
