package com.welnoto.ischool.interactive.model.message;

import android.text.TextUtils;

import java.io.File;

/** A chat message of the class: text, image (url) or voice (url, duration in s). */
public class ChatMessageEvent extends MessageEvent {
    public static final int CONTENT_TEXT = 0;
    public static final int CONTENT_IMAGE = 1;
    public static final int CONTENT_AUDIO = 2;

    public String from;
    public String name;
    public int contentType;
    public String content;
    public String url;
    public int duration;
    /** the downloaded voice file */
    public String filePath;
    public boolean isReaded;

    public ChatMessageEvent(long filter, long type, long time, long pos) {
        super(filter, type, time, pos);
    }

    public boolean hasLocalCache() {
        return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
    }
}
