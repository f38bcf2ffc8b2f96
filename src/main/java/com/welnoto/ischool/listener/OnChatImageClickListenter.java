/*
 * Opens the image viewer on a one-image list built from a chat message, preferring the locally
 * cached file over the remote URL.
 */
package com.welnoto.ischool.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welnoto.ischool.activity.ImagesActivity;
import com.welnoto.ischool.im.model.ChatMessage;

import java.util.ArrayList;

/**
 * 点击聊天图片：大图查看（有本地缓存时看本地文件）
 */
public class OnChatImageClickListenter implements View.OnClickListener {
    private final Activity mActivity;
    private final ChatMessage mMessage;

    public OnChatImageClickListenter(Activity activity, ChatMessage message) {
        mActivity = activity;
        mMessage = message;
    }

    @Override
    public void onClick(View v) {
        // Attach this listener only to messages whose content is a MediaContent; any other content
        // type makes this cast throw.
        ChatMessage.MediaContent content = (ChatMessage.MediaContent) mMessage.getContent();
        ArrayList<String> images = new ArrayList<>();
        images.add(content.hasLocalCache() ? content.filePath : content.url);
        Intent intent = new Intent(mActivity, ImagesActivity.class);
        intent.putStringArrayListExtra("extra_images", images);
        // Index 0 is the only entry in the list.
        intent.putExtra("image_index", 0);
        mActivity.startActivity(intent);
    }
}
