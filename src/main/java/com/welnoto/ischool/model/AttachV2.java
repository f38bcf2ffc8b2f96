package com.welnoto.ischool.model;

import android.text.TextUtils;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;
import com.welnoto.ischool.net.json.JsonMappingManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The attachments of a topic or comment, grouped by kind. The server sends them as an "attaches"
 * array whose items carry a "type": image, audio, video or forward.
 */
public class AttachV2 implements IJsonModel, Serializable {

	@JsonList(itemType = Audio.class)
	public List<Audio> audios;

	@JsonList(itemType = Image.class)
	public List<Image> images;

	@JsonList(itemType = Video.class)
	public List<Video> videos;

	@JsonList(itemType = Forward.class)
	public List<Forward> forwards;

	public static AttachV2 parseForJsonArray(JSONArray array) {
		AttachV2 attach = new AttachV2();
		attach.fill(array);
		return attach;
	}

	// Sorts each typed item of the array into its list; items of another type are skipped
	protected void fill(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item == null) continue;
			String type = item.optString("type");
			if ("image".equals(type)) {
				if (images == null) images = new ArrayList<>();
				images.add(fill(new Image(), item));
			} else if ("audio".equals(type)) {
				if (audios == null) audios = new ArrayList<>();
				audios.add(fill(new Audio(), item));
			} else if ("video".equals(type)) {
				if (videos == null) videos = new ArrayList<>();
				videos.add(fill(new Video(), item));
			} else if ("forward".equals(type)) {
				if (forwards == null) forwards = new ArrayList<>();
				forwards.add(fill(new Forward(), item));
			}
		}
	}

	private static <T extends IJsonModel> T fill(T model, JSONObject json) {
		JsonMappingManager.fillModel(model, json);
		return model;
	}

	public static class Image implements IJsonModel, Serializable {
		public String url;
		public int width;
		public int height;
	}

	public static class Audio implements IJsonModel, Serializable {
		public String url;
		// Seconds
		public int duration;
		// Local copy, once downloaded
		public String filePath;

		public boolean hasLocalCache() {
			return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
		}
	}

	public static class Video implements IJsonModel, Serializable {
		public String url;
		public int width;
		public int height;
	}

	// A shared page or app, shown as a card that opens uri
	public static class Forward implements IJsonModel, Serializable {
		public String avatar;
		public String title;
		public String summary;
		public String uri;
	}
}
