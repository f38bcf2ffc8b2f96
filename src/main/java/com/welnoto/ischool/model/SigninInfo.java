package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * How often the user has signed in: in all and this month.
 */
public class SigninInfo implements IJsonModel {

	public int totalSigninCount;

	public int monthSigninCount;
}
