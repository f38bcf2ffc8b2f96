package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * A score message of a child as the score list shows it: the report, its subject, date and full
 * mark, the score (-1: none); the grade is worked out from the full mark.
 */
public class StudentScoreMsg implements IJsonModel {

	public long reportId;

	public String name;

	public int courseType;

	public long date;

	public int maxScore;

	public float score;
}
