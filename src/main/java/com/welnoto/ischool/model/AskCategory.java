package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * A category a question can be asked in.
 */
public class AskCategory implements IJsonModel, Serializable {

	public int id;

	public String name;
}
