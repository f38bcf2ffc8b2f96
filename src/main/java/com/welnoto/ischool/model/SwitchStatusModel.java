package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * State of a setting switch: "on" or "off".
 */
public class SwitchStatusModel implements IJsonModel {

	public String ischool;
}
