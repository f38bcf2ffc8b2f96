package com.welnoto.ischool.im.model;

import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.IDbModel;

import java.io.Serializable;

/**
 * A row of the recent conversations list, kept in the local store per (contactType, contactId).
 */
@DbDataPrimaryKey("contactType,contactId")
public class RecentContact implements IDbModel, Serializable {

	// 0: private chat, 1: service account, 2: chat group (as the "chat_type" extra of the chat screen)
	public int contactType;

	// uid, pid or group id as text
	public String contactId;

	public String contactName;

	// URL, or "/local" for the built-in icon
	public String icon;

	// Ubb text of the last message
	public String lastMessage;

	public long lastContactedTime;

	public int newMessageCount;
}
