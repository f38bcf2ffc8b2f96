package com.welnoto.ischool.im.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * One packet of the push connection: its kind (IMMessage.TARGET_*), the server's message id and
 * the message itself as JSON text in data, which SXPacketListener turns into the IMMessage of
 * that kind.
 */
public class IMPack implements IJsonModel, Serializable {

	public int target;

	public long id;

	public String data;
}
