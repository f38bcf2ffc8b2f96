package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * A named set of students, picked together when honors are given.
 */
public class HonorGroup implements IJsonModel, Serializable {

	public long id;

	public String name;

	@JsonList(itemType = User.class)
	public List<User> members;
}
