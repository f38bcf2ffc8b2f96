/*
 * Holds one chat message and keeps three views of its body in step: msg as UBB markup, rawContent
 * as the stored string, and content as either a String or a MediaContent. setContent builds the
 * other views from a typed object. setContentFromUbb parses markup and works out contentType from
 * it. setRawContent rebuilds content from the stored string using whatever contentType currently
 * holds. For text and red-pack messages all three hold the same string, while image, audio and
 * video keep the JSON written by MediaContent.toRawContent in rawContent.
 */
package com.welnoto.ischool.im.model;

import android.text.TextUtils;

import com.welnoto.ischool.db.DbAlias;
import com.welnoto.ischool.db.DbCustomFill;
import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.db.DbRowId;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JSONObjectExtensions;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonIgnore;
import com.welnoto.ischool.net.json.JsonMappingManager;
import com.welnoto.ischool.ubb.Ubb;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

import net.sqlcipher.Cursor;

import org.json.JSONObject;

/**
 * IM聊天消息内容对象
 */
@DbCustomFill
public class ChatMessage extends IMMessage {

	//文本类型消息
	public static final int CONTENT_TYPE_TEXT = 0;
	
	//图片类型消息
	public static final int CONTENT_TYPE_IMAGE = 1;
	
	//音频类型消息
	public static final int CONTENT_TYPE_AUDIO = 2;
	
	//视频类型消息
	public static final int CONTENT_TYPE_VIDEO = 3;
	
	//红包类型消息
	public static final int CONTENT_TYPE_REDPACK = 4;
	
	//消息正在发送
	public static final int LOCAL_STATE_SENDING = 0;
	
	//消息已发送成功
	public static final int LOCAL_STATE_SENDED = 1;
	
	//消息发送失败
	public static final int LOCAL_STATE_SENDERROR = 2;
	
	@DbRowId
	@JsonIgnore
	public long rawid;
	
	public long sid;
	
	//消息接收者
	@DbAlias("toid")
	public String to;
	
	//消息文本内容
	public String msg;
	
	/**
	 * Holds either the same String as rawContent or a MediaContent, depending on contentType; it
	 * is never stored itself, since rawContent is persisted under the column content.
	 */
	@DbIgnore
	@JsonIgnore
	private Object content;
	
	@DbAlias("content")
	@JsonIgnore
	private String rawContent;
	
	//对应上面所述的消息类型常量
	@JsonIgnore
	public int contentType;
	
	//本地消息发送状态
	@JsonIgnore
	public int localStats;
	
	@JsonIgnore
	public boolean isReaded;
	
	/**
	 * 本地用，接收消息时用于消息发送者
	 */
	@DbIgnore
	@JsonIgnore
	public User fromUser; 
	
	public Object getContent() {
		return content;
	}
	
	/**
	 * 获取内容原始内容，文本为ubb内容，媒体为json内容
	 */
	public String getRawContent() {
		return rawContent;
	}
	
	/**
	 * 根据contentType设置不同的内容类型，同时给ubb赋值
	 * @param content
	 * @param contentType
	 */
	public void setContent(Object content, int contentType, boolean fillUbb) {
		// Text and red-pack take a String, as in setContentFromUbb; any other type must be given a
		// MediaContent, since it is cast without a check. With fillUbb false, its msg keeps its
		// previous value.
		this.contentType = contentType;
		if (contentType == CONTENT_TYPE_TEXT || contentType == CONTENT_TYPE_REDPACK) { //文本
			this.msg = this.rawContent = (String)content;
			this.content = this.msg;
		}
		else {
			this.content = content;
			this.rawContent = ((MediaContent)this.content).toRawContent();
			if (fillUbb) {
				if (contentType == CONTENT_TYPE_IMAGE) { //图片
					// A url u gives "[img=u/]", and audio with url u and duration 5 gives
					// "[audio=u,5/]".
					this.msg = "[img=" + ((MediaContent)this.content).url + "/]";
				}
				else if (contentType == CONTENT_TYPE_AUDIO) { //音频
					this.msg = "[audio=" + ((MediaContent)this.content).url +","+ ((MediaContent)this.content).duration + "/]";
				}
				else if (contentType == CONTENT_TYPE_VIDEO) { //视频
					this.msg = "[video=" + ((MediaContent)this.content).url +","+ ((MediaContent)this.content).duration + "/]";
				}
			}
		}
	}
	
	/**
	 * 重新绑定消息内容
	 * @param ubb
	 */
	public void setContentFromUbb(String ubb) {
		// Every Ubb extractor runs on the same input, and the first non-empty result in the order
		// image, audio, video picks the type. A non-empty red-pack map is checked last, so markup
		// holding both an image and a red pack counts as an image.
		this.msg = ubb;
		String img = Ubb.fromImageUbb(ubb);
		String audio = Ubb.fromAudioUbb(ubb);
		String video = Ubb.fromVideoUbb(ubb);
		Map<String, String> map = Ubb.fromRedpackUbb(ubb);
		
		//计算contentType
		if (!TextUtils.isEmpty(img)) {
			contentType = CONTENT_TYPE_IMAGE;
		}
		else if (!TextUtils.isEmpty(audio)) {
			contentType = CONTENT_TYPE_AUDIO;
		}
		else if (!TextUtils.isEmpty(video)) {
			contentType = CONTENT_TYPE_VIDEO;
		}
		else {
			if (map.size() == 0) {
				contentType = CONTENT_TYPE_TEXT;
			}
			else {
				contentType = CONTENT_TYPE_REDPACK;
			}
		}
		
		if (contentType == CONTENT_TYPE_TEXT || contentType == CONTENT_TYPE_REDPACK) {
			this.rawContent = this.msg;
			this.content = this.rawContent;
		}
		else {
			this.content = new MediaContent();
			
			if (contentType == CONTENT_TYPE_IMAGE) {
				((MediaContent)this.content).url = img;
			}
			else if (contentType == CONTENT_TYPE_AUDIO) {
				// The text after the tag is split on commas, so "u,5" gives url u and duration 5.
				// Any other number of parts, such as a url containing a comma, leaves url null and
				// duration 0. A non-numeric duration makes Integer.valueOf throw out of this
				// method.
				String[] list = audio.split(",");
				if (list.length == 2) {
					((MediaContent)this.content).url = list[0];
					((MediaContent)this.content).duration = Integer.valueOf(list[1]);
				}
			}
			else if (contentType == CONTENT_TYPE_VIDEO) {
				String[] list = video.split(",");
				if (list.length == 2) {
					((MediaContent)this.content).url = list[0];
					((MediaContent)this.content).duration = Integer.valueOf(list[1]);
				}
			}

			// rawContent is rebuilt from the parsed fields, not copied from the markup.
			this.rawContent = ((MediaContent)this.content).toRawContent();
		}
	}
	
	/**
	 * Reads contentType, so the type must be set before this call. Empty or null input, or a text
	 * or red-pack type, leaves content equal to the raw string.
	 */
	public void setRawContent(String rawContent) {
		this.rawContent = rawContent;
		this.content = this.rawContent;
		
		if (!TextUtils.isEmpty(rawContent)) {
			if (contentType != CONTENT_TYPE_TEXT && contentType != CONTENT_TYPE_REDPACK) {
				try {
					// content is replaced before parsing, so malformed JSON leaves an empty
					// MediaContent rather than the raw string.
					this.content = new MediaContent();
					JsonMappingManager.fillModel(this.content, new JSONObject(this.rawContent));
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Rebuilds content from the rawContent loaded from the row; this needs contentType to be
	 * filled from the same row first.
	 */
	private void onAfterFillDbModel(Cursor cursor) {
		setRawContent(this.rawContent);
	}
	
	public static class MediaContent implements IJsonModel, Serializable {
		
		//地址
		@JsonAlias("uri")
		public String url;
		
		//播放时长
		@JsonAlias("length")
		public int duration;
		
		public String filePath;
		
		//是否有本地缓存文件
		public boolean hasLocalCache() {
			// Checks the file system on each call, so the result turns false once the cached file
			// is deleted.
			return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
		}

		/**
		 * 转换为原始格式的json内容，如语音：{"uri":"","length":0}
		 */
		public String toRawContent() {
			// The keys match the JsonAlias names on url and duration, so setRawContent can read
			// this string back into a MediaContent.
			JSONObject obj = new JSONObject();
			JSONObjectExtensions.putOpt(obj, "uri", url);
			JSONObjectExtensions.putOpt(obj, "length", duration);
			JSONObjectExtensions.putOpt(obj, "filePath", filePath);
			return obj.toString();
		}
	}
}
