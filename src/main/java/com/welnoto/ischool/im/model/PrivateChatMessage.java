package com.welnoto.ischool.im.model;

import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.net.json.JsonIgnore;

/**
 * A chat message between two users; "to" holds the receiver's uid.
 */
public class PrivateChatMessage extends ChatMessage {

	@DbIgnore
	@JsonIgnore
	public User toUser;

	public PrivateChatMessage() {
		target = TARGET_PRIVATE;
	}
}
