package com.welnoto.ischool.model;

/**
 * A picked image to upload: an id and its local path.
 */
public class ImageItem {

	public String ImageId;

	public String PhotoPath;
}
