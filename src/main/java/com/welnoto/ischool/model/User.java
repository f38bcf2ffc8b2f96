package com.welnoto.ischool.model;

import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * A user as the server and the local store know him. Rows are keyed by uid.
 */
@DbDataPrimaryKey("uid")
public class User extends UserBase {

	private static final long serialVersionUID = 1L;

	public String signature;

	public String mobile;

	// False until the user has activated his account (set a password)
	public boolean activated;

	// The classes the user belongs to, each with his nickname in it
	@DbIgnore
	@JsonList(itemType = Group.class)
	public List<Group> groupsIdentity;

	/**
	 * The entry for group gid in groupsIdentity; an empty Group (no nickname) when there is none.
	 */
	public static Group getGroup(List<Group> groupsIdentity, long gid) {
		for (Group g : groupsIdentity) {
			if (g.gid == gid) return g;
		}
		return new Group();
	}
}
