package com.welnoto.ischool.model;

import java.util.List;

/**
 * Answer of a school's face recognition server (read with Gson): errno 0 and the users found.
 */
public class FaceIdentifyModel {

	public int errno;

	public List<ItemBean> list;

	public static class ItemBean {
		public long uid;
	}
}
