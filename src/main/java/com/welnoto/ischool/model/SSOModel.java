package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * A single-sign-on token for a web page.
 */
public class SSOModel implements IJsonModel {

	public String token;
}
