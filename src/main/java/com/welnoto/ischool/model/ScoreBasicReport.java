/*
 * Describes one score report (name, full score, date, course and test codes, custom grade levels)
 * and holds static helpers that turn scores and codes into display text. Scores become grades
 * either by walking the custom levels list or by fixed fractions of the full score. Course, test
 * and date codes map to localized strings through ResourceHelper, and the matching getyXxxByName
 * methods map those same strings back to codes. The getTestXxx and getDataType methods build
 * picker lists of those strings, so a selected label can be turned back into a code by name.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.R;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;
import com.welnoto.ischool.util.ResourceHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScoreBasicReport implements IJsonModel, Serializable {

	/**
	 * Date filter codes, returned by getyDataTypeByName; getDataType lists data_1..data_3 in code
	 * order 1..3 and puts the data_none label (code 0) last.
	 */
	public static final int DATE_NONE = 0;
	public static final int DATE_NEW = 1;
	public static final int DATE_OLD = 2;
	public static final int DATE_MONTH = 3;

	public String name;
	public int maxScore;
	public long date;
	public int courseType;
	public int testType;

	public static final int TEST_TYPE_MONTHLY = 1;
	public static final int TEST_TYPE_MIDTERM = 2;
	public static final int TEST_TYPE_FINAL = 3;
	public static final int TEST_TYPE_UNIT = 4;
	public static final int TEST_TYPE_SIMULATE = 5;
	public static final int TEST_TYPE_WEEK = 6;
	/**
	 * Unmatched test names and codes fall back to -1; code 0 is used only for the test none label.
	 */
	public static final int TEST_TYPE_OTHER = -1;

	public static final int COURSE_TYPE_MATH = 1;
	public static final int COURSE_TYPE_CHINESE = 2;
	public static final int COURSE_TYPE_ENGLISH = 3;
	public static final int COURSE_TYPE_HISTORY = 4;
	public static final int COURSE_TYPE_GEOGRAPHY = 5;
	public static final int COURSE_TYPE_POLITICS = 6;
	public static final int COURSE_TYPE_SPORTS = 7;
	public static final int COURSE_TYPE_THOUGHT = 8;
	public static final int COURSE_TYPE_MUSIC = 9;
	public static final int COURSE_TYPE_ART = 10;
	public static final int COURSE_TYPE_INFORMATION = 11;
	public static final int COURSE_TYPE_PHYSICS = 12;
	public static final int COURSE_TYPE_CHEMISTRY = 13;
	public static final int COURSE_TYPE_BIOLOGY = 14;
	/**
	 * Unmatched course names fall back to -1; code 0 is returned only for the course none label.
	 */
	public static final int COURSE_TYPE_OTHER = -1;

	/**
	 * Filled from the JSON key levelDef; each entry's -1 bound marks an open end (see getScoreName
	 * below).
	 */
	@JsonAlias("levelDef")
	@JsonList(itemType = ScoreLevel.class)
	public List<ScoreLevel> levels;

	public String joinAnaly;

	// 获取自定义等级
	public static String getScoreName(double num, List<ScoreLevel> levels) {
		// The first level in list order whose range holds num wins, so overlapping levels resolve
		// by order, and an empty list gives "-". With levels {A: 90..-1}, {B: 80..89}, {F:
		// -1..60}, num 95 gives A, num 59 gives F, but num 89.5 gives "-" because it sits between
		// 89 and 90.
		for (ScoreLevel e : levels) {
			// Open upper end: only min counts, inclusive.
			if (e.max == -1) {
				if (num >= e.min) return e.name;
			} else if (e.min == -1) {
				if (num < e.max) return e.name;
			} else {
				// Closed range: both ends inclusive.
				if (e.min <= num && num <= e.max) return e.name;
			}
		}
		return "-";
	}

	// 按满分比例换算等级
	public static String getScoreName(int s, double num) {
		// Grades by fraction of the full score s. With s = 150 and num = 120: 120 < 135 (0.9*s)
		// but 120 >= 120 (0.8*s), so "B". With s = 0, any num >= 0 gives "A".
		if (num >= 0.9 * s) {
			return "A";
		} else if (num >= 0.8 * s) {
			return "B";
		} else if (num >= 0.7 * s) {
			return "C";
		} else if (num >= 0.6 * s) {
			return "D";
		} else if (num < 0.6 * s) {
			return "F";
		} else {
			// Reached only when num is NaN, since every comparison above is then false.
			return "-";
		}
	}

	/**
	 * One custom grade band; min or max set to -1 leaves that side unbounded in getScoreName.
	 */
	public static class ScoreLevel implements IJsonModel, Serializable {
		public String name;
		public int min;
		public int max;


	}

	public static String courseTypeToString(int courseType) {

		// Unknown codes and code 0 both land in the default branch and show the same label as
		// COURSE_TYPE_OTHER.
		switch (courseType) {
			case ScoreBasicReport.COURSE_TYPE_MATH:
				return ResourceHelper.getString(R.string.course_1);
			case ScoreBasicReport.COURSE_TYPE_CHINESE:
				return ResourceHelper.getString(R.string.course_2);
			case ScoreBasicReport.COURSE_TYPE_ENGLISH:
				return ResourceHelper.getString(R.string.course_3);
			case ScoreBasicReport.COURSE_TYPE_HISTORY:
				return ResourceHelper.getString(R.string.course_4);
			case ScoreBasicReport.COURSE_TYPE_GEOGRAPHY:
				return ResourceHelper.getString(R.string.course_5);
			case ScoreBasicReport.COURSE_TYPE_POLITICS:
				return ResourceHelper.getString(R.string.course_6);
			case ScoreBasicReport.COURSE_TYPE_SPORTS:
				return ResourceHelper.getString(R.string.course_7);
			case ScoreBasicReport.COURSE_TYPE_THOUGHT:
				return ResourceHelper.getString(R.string.course_8);
			case ScoreBasicReport.COURSE_TYPE_MUSIC:
				return ResourceHelper.getString(R.string.course_9);
			case ScoreBasicReport.COURSE_TYPE_ART:
				return ResourceHelper.getString(R.string.course_10);
			case ScoreBasicReport.COURSE_TYPE_INFORMATION:
				return ResourceHelper.getString(R.string.course_11);
			case ScoreBasicReport.COURSE_TYPE_PHYSICS:
				return ResourceHelper.getString(R.string.course_12);
			case ScoreBasicReport.COURSE_TYPE_CHEMISTRY:
				return ResourceHelper.getString(R.string.course_13);
			case ScoreBasicReport.COURSE_TYPE_BIOLOGY:
				return ResourceHelper.getString(R.string.course_14);
			case ScoreBasicReport.COURSE_TYPE_OTHER:
			default:
				return ResourceHelper.getString(R.string.course__1);

		}
	}

	public static String testTypeToString(int testType) {
		// Any code outside 1..6, including 0, shows the same label as TEST_TYPE_OTHER.
		switch (testType) {
			case ScoreBasicReport.TEST_TYPE_MONTHLY:
				return ResourceHelper.getString(R.string.text_1);
			case ScoreBasicReport.TEST_TYPE_MIDTERM:
				return ResourceHelper.getString(R.string.text_2);
			case ScoreBasicReport.TEST_TYPE_FINAL:
				return ResourceHelper.getString(R.string.text_3);
			case ScoreBasicReport.TEST_TYPE_UNIT:
				return ResourceHelper.getString(R.string.text_4);
			case ScoreBasicReport.TEST_TYPE_SIMULATE:
				return ResourceHelper.getString(R.string.text_5);
			case ScoreBasicReport.TEST_TYPE_WEEK:
				return ResourceHelper.getString(R.string.text_6);
			case ScoreBasicReport.TEST_TYPE_OTHER:
			default:
				return ResourceHelper.getString(R.string.text__1);
		}
	}

	/**
	 * Inverse of courseTypeToString for labels from getTestSubjectHasNone; name must not be null
	 * because equals is called on it. It compares against the current localized strings, so a
	 * label saved under another locale falls through to COURSE_TYPE_OTHER.
	 */
	public static int getyCourseTypeByName(String name) {
		if (name.equals(ResourceHelper.getString(R.string.course_none))) {
			return 0;
		} else if (name.equals(ResourceHelper.getString(R.string.course_1))) {
			return COURSE_TYPE_MATH;
		} else if (name.equals(ResourceHelper.getString(R.string.course_2))) {
			return COURSE_TYPE_CHINESE;
		} else if (name.equals(ResourceHelper.getString(R.string.course_3))) {
			return COURSE_TYPE_ENGLISH;
		} else if (name.equals(ResourceHelper.getString(R.string.course_4))) {
			return COURSE_TYPE_HISTORY;
		} else if (name.equals(ResourceHelper.getString(R.string.course_5))) {
			return COURSE_TYPE_GEOGRAPHY;
		} else if (name.equals(ResourceHelper.getString(R.string.course_6))) {
			return COURSE_TYPE_POLITICS;
		} else if (name.equals(ResourceHelper.getString(R.string.course_7))) {
			return COURSE_TYPE_SPORTS;
		} else if (name.equals(ResourceHelper.getString(R.string.course_8))) {
			return COURSE_TYPE_THOUGHT;
		} else if (name.equals(ResourceHelper.getString(R.string.course_9))) {
			return COURSE_TYPE_MUSIC;
		} else if (name.equals(ResourceHelper.getString(R.string.course_10))) {
			return COURSE_TYPE_ART;
		} else if (name.equals(ResourceHelper.getString(R.string.course_11))) {
			return COURSE_TYPE_INFORMATION;
		} else if (name.equals(ResourceHelper.getString(R.string.course_12))) {
			return COURSE_TYPE_PHYSICS;
		} else if (name.equals(ResourceHelper.getString(R.string.course_13))) {
			return COURSE_TYPE_CHEMISTRY;
		} else if (name.equals(ResourceHelper.getString(R.string.course_14))) {
			return COURSE_TYPE_BIOLOGY;
		} else if (name.equals(ResourceHelper.getString(R.string.course__1))) {
			return COURSE_TYPE_OTHER;
		}
		return COURSE_TYPE_OTHER;
	}

	/**
	 * Inverse of testTypeToString for labels from getTestTypeHasNone; name must not be null, and
	 * any unmatched label gives TEST_TYPE_OTHER.
	 */
	public static int getyTestTypeByName(String name) {
		if (name.equals(ResourceHelper.getString(R.string.text_none))) {
			return 0;
		} else if (name.equals(ResourceHelper.getString(R.string.text_1))) {
			return TEST_TYPE_MONTHLY;
		} else if (name.equals(ResourceHelper.getString(R.string.text_2))) {
			return TEST_TYPE_MIDTERM;
		} else if (name.equals(ResourceHelper.getString(R.string.text_3))) {
			return TEST_TYPE_FINAL;
		} else if (name.equals(ResourceHelper.getString(R.string.text_4))) {
			return TEST_TYPE_UNIT;
		} else if (name.equals(ResourceHelper.getString(R.string.text_5))) {
			return TEST_TYPE_SIMULATE;
		} else if (name.equals(ResourceHelper.getString(R.string.text_6))) {
			return TEST_TYPE_WEEK;
		} else if (name.equals(ResourceHelper.getString(R.string.text__1))) {
			return TEST_TYPE_OTHER;
		}
		return TEST_TYPE_OTHER;
	}

	/**
	 * Inverse of getDataType: maps a date-filter label to a DATE_ code, with any unmatched label
	 * treated as DATE_NONE.
	 */
	public static int getyDataTypeByName(String name) {
		if (name.equals(ResourceHelper.getString(R.string.data_none))) {
			return DATE_NONE;
		} else if (name.equals(ResourceHelper.getString(R.string.data_1))) {
			return DATE_NEW;
		} else if (name.equals(ResourceHelper.getString(R.string.data_2))) {
			return DATE_OLD;
		} else if (name.equals(ResourceHelper.getString(R.string.data_3))) {
			return DATE_MONTH;
		}
		return DATE_NONE;
	}

	/**
	 * Builds a new list on each call, so getTestSubjectHasNone can append to it. The first 14
	 * entries follow codes 1..14 in order, so index i holds the label for code i + 1, and the
	 * OTHER label comes last.
	 */
	public static List<String> getTestSubject() {
		List<String> s = new ArrayList<>();
		s.add(ResourceHelper.getString(R.string.course_1));
		s.add(ResourceHelper.getString(R.string.course_2));
		s.add(ResourceHelper.getString(R.string.course_3));
		s.add(ResourceHelper.getString(R.string.course_4));
		s.add(ResourceHelper.getString(R.string.course_5));
		s.add(ResourceHelper.getString(R.string.course_6));
		s.add(ResourceHelper.getString(R.string.course_7));
		s.add(ResourceHelper.getString(R.string.course_8));
		s.add(ResourceHelper.getString(R.string.course_9));
		s.add(ResourceHelper.getString(R.string.course_10));
		s.add(ResourceHelper.getString(R.string.course_11));
		s.add(ResourceHelper.getString(R.string.course_12));
		s.add(ResourceHelper.getString(R.string.course_13));
		s.add(ResourceHelper.getString(R.string.course_14));
		s.add(ResourceHelper.getString(R.string.course__1));
		return s;
	}

	/**
	 * Puts the weekly label (code 6) first and then codes 1..5, so an index here is not code - 1;
	 * turn a chosen label back into a code with getyTestTypeByName.
	 */
	public static List<String> getTestType() {
		List<String> t = new ArrayList<>();
		t.add(ResourceHelper.getString(R.string.text_6));
		t.add(ResourceHelper.getString(R.string.text_1));
		t.add(ResourceHelper.getString(R.string.text_2));
		t.add(ResourceHelper.getString(R.string.text_3));
		t.add(ResourceHelper.getString(R.string.text_4));
		t.add(ResourceHelper.getString(R.string.text_5));
		t.add(ResourceHelper.getString(R.string.text__1));
		return t;
	}

	/**
	 * Appends the none label after the OTHER label; getyCourseTypeByName maps it to 0.
	 */
	public static List<String> getTestSubjectHasNone() {
		List<String> s = getTestSubject();
		s.add(ResourceHelper.getString(R.string.course_none));
		return s;

	}

	/**
	 * Appends the none label last; getyTestTypeByName maps it to 0.
	 */
	public static List<String> getTestTypeHasNone() {
		List<String> t = getTestType();
		t.add(ResourceHelper.getString(R.string.text_none));
		return t;
	}

	public static List<String> getDataType() {
		List<String> d = new ArrayList<>();
		d.add(ResourceHelper.getString(R.string.data_1));
		d.add(ResourceHelper.getString(R.string.data_2));
		d.add(ResourceHelper.getString(R.string.data_3));
		d.add(ResourceHelper.getString(R.string.data_none));
		return d;
	}

	@Override
	public String toString() {
		return "ScoreBasicReport{" +
				"name='" + name + '\'' +
				", maxScore=" + maxScore +
				", date=" + date +
				", courseType=" + courseType +
				", testType=" + testType +
				", levels=" + levels +
				", joinAnaly='" + joinAnaly + '\'' +
				'}';
	}
}
