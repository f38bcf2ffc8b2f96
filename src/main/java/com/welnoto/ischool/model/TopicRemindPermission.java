/*
 * JSON-mapped model holding a single allow flag from a response.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

public class TopicRemindPermission implements IJsonModel {

	public boolean allow;

}
