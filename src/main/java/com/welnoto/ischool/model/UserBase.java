/*
 * Basic user identity (uid, jid, name, avatar, gender) shared by the JSON and database mappings
 * and serializable between components.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;

import java.io.Serializable;

public class UserBase implements IJsonModel, IDbModel, Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable when the class
	 * changes.
	 */
	private static final long serialVersionUID = 5729562816826302799L;
	public static final int GENDER_SECRET = -1;
	public static final int GENDER_MALE = 1;
	/**
	 * Female is 0, so a gender that is never filled keeps the int default and reads as female, not
	 * GENDER_SECRET.
	 */
	public static final int GENDER_FEMALE = 0;
	
	@JsonAlias("uid")
	public long uid;
	public String jid;
	@JsonAlias("userName,username,name")
	public String userName;
	@JsonAlias("avatar")
	public String icon;
	@JsonAlias("sex,gender")
	public int gender;
	
	public UserBase(){}
	
	public UserBase(long uid, String jid, String userName, String icon, int gender) {
		super();
		this.uid = uid;
		this.jid = jid;
		this.userName = userName;
		this.icon = icon;
		this.gender = gender;
	}

	@Override
	public String toString() {
		return "UserBase{" +
				"uid=" + uid +
				", jid='" + jid + '\'' +
				", userName='" + userName + '\'' +
				", icon='" + icon + '\'' +
				", gender=" + gender +
				'}';
	}
}
