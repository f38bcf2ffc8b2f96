package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * Messages of a service (publish) account, each a page to open.
 */
public class ServiceChatMessage implements IJsonModel {

	@JsonList(itemType = Message.class)
	public List<Message> messageList;

	public static class Message implements IJsonModel, Serializable {
		public String mid;
		public String url;
		public String title;
		public String image;
		public String summary;
		public int type;
		// Set when the page is shared to the class circle
		public boolean isShareCircle;
		public boolean canForward;
	}
}
