package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * A score report: its settings, its owner and the scores of the students.
 */
public class ScoreReport implements IJsonModel, Serializable {

	public long id;

	public ScoreBasicReport reportInfo;

	public User ownerUser;

	@JsonList(itemType = Score.class)
	public List<Score> scores;

	/**
	 * True when the report has all that the score screens show: settings, owner, and scores each
	 * with its student.
	 */
	public static boolean isDataIntegrity(ScoreReport report) {
		if (report == null || report.reportInfo == null || report.ownerUser == null || report.scores == null) {
			return false;
		}
		for (Score score : report.scores) {
			if (score == null || score.student == null) return false;
		}
		return true;
	}
}
