package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * An honor or praise a teacher can give: its kind (荣誉/表扬), name and badge image.
 */
public class Honor implements IJsonModel, Serializable {
	public long id;
	public String type;
	public String name;
	public String url;
}
