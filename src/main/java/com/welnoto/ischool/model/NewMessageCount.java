package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * Counts of what is new for the user.
 */
public class NewMessageCount implements IJsonModel {

	// New scores of a student
	public static class StudInfoMsg implements IJsonModel {
	}
}
