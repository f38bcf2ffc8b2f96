package com.welnoto.ischool.im.model;

import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * A chat group. version grows with each change of name, icon or members. Rows are keyed by gid;
 * the members are rows of their own.
 */
@DbDataPrimaryKey("gid")
public class ChatGroup implements IJsonModel, IDbModel, Serializable {

	public long gid;

	public String name;

	// Icon URL
	public String image;

	public int version;

	// What the current user may do in the group: 0x100 rename, 0x10 exit, 0x4 add members
	public long permission;

	@DbIgnore
	@JsonList(itemType = ChatGroupMember.class)
	public List<ChatGroupMember> members;

	@DbDataPrimaryKey("gid,uid")
	public static class ChatGroupMember implements IJsonModel, IDbModel, Serializable {

		// The group the member row belongs to
		public long gid;

		public long uid;

		// The member's name in this group
		public String nickname;
	}
}
