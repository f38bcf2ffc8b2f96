package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * A QR code image (Base64 PNG) and after how many seconds it expires.
 */
public class QRCode implements IJsonModel {

	public String image;

	public int expire;
}
