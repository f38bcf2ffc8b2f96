package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * A question asked to the class.
 */
public class Question implements IJsonModel, Serializable {

	public long id;
}
