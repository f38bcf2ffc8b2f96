package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * A contact with the initial of his name, by which the contact list is sorted and grouped.
 */
public class ContactUser implements IJsonModel, Serializable {

	public String username_initial;

	public User user;

	/**
	 * The users picked in the contact selection screen.
	 */
	public static class SelectListUser implements Serializable {
		public List<User> users;
	}
}
