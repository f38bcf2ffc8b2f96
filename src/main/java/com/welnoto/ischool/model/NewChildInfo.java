/*
 * A child's id, name and avatar as filled from JSON; it is Serializable, so it can go into an
 * Intent or Bundle.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * A child of the user.
 */
public class NewChildInfo implements IJsonModel, Serializable {

	public long uid;

	public String username;

	public String avatar;
}
