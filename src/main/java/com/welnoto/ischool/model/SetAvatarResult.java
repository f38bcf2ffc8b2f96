package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * Answer to setting the avatar: its new URL, and the task award it earned, if any.
 */
public class SetAvatarResult implements IJsonModel {

	public String avatar;

	public Object userTaskAward;
}
