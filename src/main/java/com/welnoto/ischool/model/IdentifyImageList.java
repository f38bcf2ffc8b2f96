package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * The face photos taken of a child, by camera angle.
 */
public class IdentifyImageList implements IJsonModel {

	@JsonList(itemType = IdentifyImageModel.class)
	public List<IdentifyImageModel> list;

	// The school asks for a liveness check before a photo is taken
	public boolean needBiopsy;

	public static class IdentifyImageModel implements IJsonModel {
		public int angle;
		public Current current;
	}

	public static class Current implements IJsonModel {
		public String image;
	}
}
