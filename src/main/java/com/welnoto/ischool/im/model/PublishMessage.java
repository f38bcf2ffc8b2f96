package com.welnoto.ischool.im.model;

import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.net.json.JsonIgnore;

/**
 * Notice that a service (publish) account has sent messages; "from" holds the account's pid and
 * pmsgid the ids of the service messages to fetch.
 */
public class PublishMessage extends IMMessage {

	public String pmsgid;

	@DbIgnore
	@JsonIgnore
	public PublishAccount account;

	public PublishMessage() {
		target = TARGET_PUBLISH;
	}
}
