package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * A student's score in a report; score -1 means none entered. When scores are set, only uid
 * and score are sent.
 */
public class Score implements IJsonModel, Serializable {

	public long uid;

	public User student;

	public float score;

	public String grade;
}
