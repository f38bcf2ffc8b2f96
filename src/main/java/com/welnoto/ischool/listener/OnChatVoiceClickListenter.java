/*
 * Plays or stops a chat voice message when its row is tapped, downloading the audio first if it
 * has no local copy. It marks the message read, clears the row's unread mark and saves the message
 * through UserDbService. The static isPlaying and playingUrl are shared by every instance, so only
 * one voice plays at a time. A second tap on the playing item stops it. When a voice plays to its
 * end, onFinished asks the adapter to play the next unread voice.
 */
package com.welnoto.ischool.listener;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.welnoto.ischool.adapter.ChatListAdapter;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.net.volley.DataDownloader;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.multimedia.MediaPlayerUtil;

import java.io.File;

/**
 * 聊天语音点击事件监听
 */
public class OnChatVoiceClickListenter implements View.OnClickListener, MediaPlayerUtil.IPlayerListener {

    private Activity mActivity;
    private ListView mListView;
    private int mPosition;
    private ChatMessage mChatMessage;
    private ChatMessage.MediaContent content;
    private ChatListAdapter mChatListAdapter;
    private MediaPlayerUtil mPlayer;
    private ChatListAdapter.Viewholder mViewholder;

    /**
     * 正在播放的语音路径
     */
    public static String playingUrl = "";

    /**
     * 是否在播放语音
     */
    private static boolean isPlaying = false;

    public OnChatVoiceClickListenter(Activity activity, ChatMessage message, ListView listView, int position, ChatListAdapter chatListAdapter) {
        mActivity = activity;
        mChatMessage = message;
        mListView = listView;
        mPosition = position;
        mChatListAdapter = chatListAdapter;
        mPlayer = MediaPlayerUtil.getInstance();
        // Casts the message content to MediaContent, so a message with any other content type
        // throws ClassCastException when the listener is built.
        content =  (ChatMessage.MediaContent)mChatMessage.getContent();
    }


    @Override
    public void onClick(View v) {
        mViewholder = (ChatListAdapter.Viewholder) (mChatListAdapter.getViewByPosition(mPosition, mListView).getTag());
        if (DeviceHelper.isFastDoubleClick()) {
            return;
        }

        // isPlaying is cleared before stop(), so if onFinished runs for the stopped voice it
        // treats the stop as user-made and does not move on to the next voice.
        if (isPlaying) {// 存在正在播放的语音
            isPlaying = false;
            mPlayer.stop();
            // A matching path means the tap landed on the item already playing, so the tap only
            // stops it. A different path falls through and starts this voice.
            if (playingUrl.equals(content.filePath)) {// 再次点击，停止播放
                return;
            }
        }

        if (content.hasLocalCache()) {// 如果有本地缓存直接播放
            play();

            mViewholder = (ChatListAdapter.Viewholder) (mChatListAdapter.getViewByPosition(mPosition, mListView).getTag());
            if (mViewholder != null) {
                // 清除未播放提示
                mViewholder.mChar_read.setVisibility(View.GONE);
            }
            // 去除未读语音标识
            mChatMessage.setContent(content, 2, false);
            mChatMessage.isReaded = true;
            UserDbService.getCurrentUserInstance().updateChatMessageContentReadedAsync(mChatMessage, null);

        } else {// 没有本地缓存，先下载，再播放
            // The target file is created per sender. A null file means there is nowhere to
            // download to, so only an error toast is shown.
            final File file = LocalStorageHelper.createChatAudioFile(mChatMessage.from);
            if (file == null) {
                Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
                return;
            }

            // Only onComplete is overridden, so the row is marked read and played only after the
            // download finishes. The path is stored first because play() reads content.filePath.
            DataDownloader.downloadFileAsync(AttachHelper.getAmrUrl(content.url), file, new AsyncCallbackWrapper<Void>() {
                @Override
                public void onComplete(Void result) {
                    content.filePath = file.getPath();

                    mViewholder = (ChatListAdapter.Viewholder) (mChatListAdapter.getViewByPosition(mPosition, mListView).getTag());
                    if (mViewholder != null) {
                        // 清除未播放提示
                        mViewholder.mChar_read.setVisibility(View.GONE);
                    }
                    // 去除未读语音标识
                    mChatMessage.setContent(content, 2, false);
                    mChatMessage.isReaded = true;
                    UserDbService.getCurrentUserInstance().updateChatMessageContentReadedAsync(mChatMessage, null);

                    play();
                }
            });
        }
    }


    /**
     * Both static fields are set before the player starts, so any listener tapped next sees this
     * voice as the one playing.
     */
    private void play() {
        isPlaying = true;
        playingUrl = content.filePath;
        mPlayer.play(content.filePath, this, content.duration);
    }


    @Override
    public void change(long playCount) {
        // Shows the player's count followed by a double quote (7 becomes 7"). Nothing is shown if
        // the row yields no holder.
        mViewholder = (ChatListAdapter.Viewholder) (mChatListAdapter.getViewByPosition(mPosition, mListView).getTag());
        if (mViewholder != null) {
            mViewholder.mChar_voice_time.setText(playCount + "\"");
        }
    }


    @Override
    public void onFinished(MediaPlayer mp) {
        // 是否点击其他语音正常播放完成而停止语音播放
        boolean isPlayNext = !isPlaying;
        isPlaying = false;
        mViewholder = (ChatListAdapter.Viewholder) (mChatListAdapter.getViewByPosition(mPosition, mListView).getTag());
        if (mViewholder != null) {
            mViewholder.mChar_voice_time.setText(content.duration + "\"");
        }

        // Chains to the next unread voice only if isPlaying was still true when playback ended,
        // meaning it ran to the end rather than being stopped by a tap.
        if (!isPlayNext) {
            mChatListAdapter.playNextUnreadVoice(mPosition, mListView);
        }
    }


    @Override
    public void error() {
        Toast.makeText(mActivity, "playError", Toast.LENGTH_SHORT).show();
    }


}
