package com.welnoto.ischool.im.model;

import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.net.json.JsonIgnore;

/**
 * A chat message in a chat group; "to" holds the group id, gver the group's version at sending.
 */
public class GroupChatMessage extends ChatMessage {

	public int gver;

	@DbIgnore
	@JsonIgnore
	public ChatGroup group;

	public GroupChatMessage() {
		target = TARGET_GROUP;
	}
}
