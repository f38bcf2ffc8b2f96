package com.welnoto.ischool.im.model;

import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * A service (publish) account. Rows are keyed by pid.
 */
@DbDataPrimaryKey("pid")
public class PublishAccount implements IJsonModel, IDbModel, Serializable {

	public long pid;

	public String name;

	public String introduction;

	public String logo;
}
