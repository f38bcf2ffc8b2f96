package com.welnoto.ischool.im.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * Tells the server over the push connection that the messages with these ids have been read.
 */
public class ReadMessage implements IJsonModel, Serializable {

	public long[] id;
}
