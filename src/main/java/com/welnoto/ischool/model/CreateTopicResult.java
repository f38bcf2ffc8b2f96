package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * Answer to creating a topic.
 */
public class CreateTopicResult implements IJsonModel {

	public long topicid;
}
