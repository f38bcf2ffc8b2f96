/*
 * Sends chat messages the user writes and keeps the local row in step at each stage. Each step
 * runs in the callback of the one before it: save as sending, upload for images and voice, post to
 * the server, then save again. On success the server's id and time are stored and the recent
 * contact is updated with unread false. Any failure saves the message as failed, and the chain
 * stops there.
 */
package com.welnoto.ischool.im;

import android.app.Activity;
import android.content.Intent;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.util.BroadcastUtil;

import org.json.JSONObject;

import java.io.File;

/**
 * 发送聊天消息：消息先以“发送中”存入本地库，发出后记下服务器的 id 与时间并记入最近联系人，失败时为“发送失败”。
 * 每次存库后发出 UpdateUI 广播，聊天界面据此刷新。
 */
public class SendMessageHelper {

    /**
     * 发送文本，或已有 ubb 内容（msg）的消息
     */
    public static void sendMessage(Activity activity, final ChatMessage message) {
        message.localStats = ChatMessage.LOCAL_STATE_SENDING;
        // post runs only after this first save completes, so the row exists before its state
        // changes.
        save(message, () -> post(message));
    }

    public static void sendImageMessage(Activity activity, ChatMessage message, String filePath) {
        // Images have no duration, so 0 is passed.
        upload(message, filePath, ChatMessage.CONTENT_TYPE_IMAGE, 0);
    }

    public static void sendVoiceMessage(Activity activity, ChatMessage message, String filePath, int durationSec) {
        upload(message, filePath, ChatMessage.CONTENT_TYPE_AUDIO, durationSec);
    }

    /**
     * 先上传文件，再以它的地址发送；内容在调用时就设好，界面可立即显示本地文件
     */
    private static void upload(final ChatMessage message, String filePath, final int contentType, int duration) {
        final ChatMessage.MediaContent content = new ChatMessage.MediaContent();
        content.filePath = filePath;
        content.duration = duration;
        // setContent is called twice: here with only the local path, and with true once the
        // uploaded url is filled in.
        message.setContent(content, contentType, false);
        message.localStats = ChatMessage.LOCAL_STATE_SENDING;
        save(message, () -> AppService.getInstance().uploadAttachAsync(new File(filePath), new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
            @Override
            public void onComplete(ApiDataResult<UploadAttachResult> result) {
                // Missing data counts as failure even when resultCode is 0.
                if (result.resultCode != 0 || result.data == null) {
                    failed(message);
                    return;
                }
                content.url = result.data.url;
                message.setContent(content, contentType, true);
                post(message);
            }

            @Override
            public void onError(ErrorInfo error) {
                failed(message);
            }
        }));
    }

    private static void post(final ChatMessage message) {
        // Only target, to and msg are sent; the reply supplies sid and ts.
        AppService.getInstance().sendChatMessageAsync(message.target, message.to, message.msg, new IAsyncCallback<ApiDataResult<JSONObject>>() {
            @Override
            public void onComplete(ApiDataResult<JSONObject> result) {
                if (result.resultCode != 0 || result.data == null) {
                    failed(message);
                    return;
                }
                message.sid = result.data.optLong("id");
                // The local ts is kept when the reply has none.
                message.ts = result.data.optLong("ts", message.ts);
                message.localStats = ChatMessage.LOCAL_STATE_SENDED;
                // The recent contact is updated after the sent state is stored, with unread false
                // because the user wrote the message.
                save(message, () -> SXPacketListener.updateRecentContact(message, false));
            }

            @Override
            public void onError(ErrorInfo error) {
                failed(message);
            }
        });
    }

    private static void failed(ChatMessage message) {
        message.localStats = ChatMessage.LOCAL_STATE_SENDERROR;
        // No next step follows, but the UI broadcast still goes out.
        save(message, null);
    }

    /**
     * 存入本地库（新消息得到 rawid），然后通知界面并执行 then
     */
    private static void save(ChatMessage message, final Runnable then) {
        UserDbService db = UserDbService.getCurrentUserInstance();
        // Without a current user database nothing is saved, no broadcast is sent and the next step
        // never runs.
        if (db == null) {
            return;
        }
        db.replaceModelAsync(new AsyncCallbackWrapper<Void>() {
            @Override
            public void onComplete(Void v) {
                // UpdateUI goes out after every save, before the next step starts.
                BroadcastUtil.sendBroadcast(new Intent(SXPacketListener.ACTION_UPDATE_UI));
                if (then != null) {
                    then.run();
                }
            }
        }, message);
    }
}
