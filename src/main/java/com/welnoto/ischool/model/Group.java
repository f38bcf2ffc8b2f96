package com.welnoto.ischool.model;

import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * A class (group) the user belongs to. Rows are keyed by gid.
 */
@DbDataPrimaryKey("gid")
public class Group implements IJsonModel, IDbModel, Serializable {

	public long gid;

	// Short name of the class; also the user's nickname in it when read from groupsIdentity
	public String nickName;

	public String fullName;

	// 0: may not publish; 1: head teacher
	public int memberType;

	public int groupType;

	public String school;

	public long schoolid;
}
