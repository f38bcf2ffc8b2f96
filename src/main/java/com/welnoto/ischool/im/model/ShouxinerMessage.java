package com.welnoto.ischool.im.model;

/**
 * A protocol message from the system: uri is an app scheme (page or function) or a web address,
 * msg the text shown for it.
 */
public class ShouxinerMessage extends IMMessage {

	public String uri;

	public String msg;

	public ShouxinerMessage() {
		target = TARGET_PROTOCOL;
	}
}
