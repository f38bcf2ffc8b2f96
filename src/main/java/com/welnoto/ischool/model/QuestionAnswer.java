package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * An answer to a question.
 */
public class QuestionAnswer implements IJsonModel, Serializable {

	public User sender;

	public String content;
}
