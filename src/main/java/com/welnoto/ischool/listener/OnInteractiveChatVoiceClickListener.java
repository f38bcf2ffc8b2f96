/*
 * Plays or stops a chat-room voice message when its row is tapped, downloading the AMR audio first
 * if no local copy exists. It works like the plain chat listener but reads url, filePath and
 * duration directly from a ChatMessageEvent. Marking the message read here only sets the in-memory
 * flag and hides the row's unread mark, with no database write. The static isPlaying and
 * playingUrl belong to this class alone, so they are separate from OnChatVoiceClickListenter's. A
 * voice that plays to its end makes the adapter start the next unread one.
 */
package com.welnoto.ischool.listener;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.interactive.model.message.ChatMessageEvent;
import com.welnoto.ischool.interactive.module.ChatListView;
import com.welnoto.ischool.net.volley.DataDownloader;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.multimedia.MediaPlayerUtil;

import java.io.File;

/**
 * 聊天室 语音点击事件监听
 *
 */
public class OnInteractiveChatVoiceClickListener implements View.OnClickListener, MediaPlayerUtil.IPlayerListener {

    private Activity mActivity;
    private ListView mListView;
    /**
     * Row index in mListView. Every UI update looks the row up again by this index instead of
     * keeping a view reference.
     */
    private int mPosition;
    private ChatMessageEvent mChatMessage;

    private ChatListView.ChatListAdapter mChatListAdapter;
    private MediaPlayerUtil mPlayer;
    private ChatListView.ChatListAdapter.Viewholder mViewholder;

    /**
     * 正在播放的语音路径
     */
    public static String playingUrl = "";

    /**
     * 是否在播放语音
     */
    private static boolean isPlaying = false;

    public OnInteractiveChatVoiceClickListener(Activity activity, ChatMessageEvent message, ListView listView, int position, ChatListView.ChatListAdapter chatListAdapter) {
        mActivity = activity;
        mChatMessage = message;
        mListView = listView;
        mPosition = position;
        mChatListAdapter = chatListAdapter;
        mPlayer = MediaPlayerUtil.getInstance();
    }


    @Override
    public void onClick(View v) {
        mViewholder = (ChatListView.ChatListAdapter.Viewholder) (mChatListAdapter.getViewByPosition(mPosition, mListView).getTag());
        if (DeviceHelper.isFastDoubleClick()) {
            return;
        }

        // isPlaying is cleared before stopping, so onFinished, if it fires for the stopped voice,
        // does not auto-play the next one.
        if (isPlaying) {// 存在正在播放的语音
            isPlaying = false;
            mPlayer.stop();
            // Tapping the item that is playing only stops it. Tapping a different item stops the
            // current voice and goes on to play this one.
            if (playingUrl.equals(mChatMessage.filePath)) {// 再次点击，停止播放
                return;
            }
        }

        if (mChatMessage.hasLocalCache()) {// 如果有本地缓存直接播放
            play();
            mViewholder = (ChatListView.ChatListAdapter.Viewholder) (mChatListAdapter.getViewByPosition(mPosition, mListView).getTag());
            if (mViewholder != null) {
                // 清除未播放提示
                mViewholder.mChar_read.setVisibility(View.GONE);
            }
            // 去除未读语音标识
            mChatMessage.isReaded = true;
        } else {// 没有本地缓存，先下载，再播放
            // The file is created per sender. If it cannot be created, an error toast is shown and
            // nothing is downloaded.
            final File file = LocalStorageHelper.createChatAudioFile(mChatMessage.from);
            if (file == null) {
                Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
                return;
            }

            // The stored path, the read flag and playback all happen only in onComplete. filePath
            // is set before play() because play() hands that path to the player and to playingUrl.
            DataDownloader.downloadFileAsync(AttachHelper.getAmrUrl(mChatMessage.url), file, new AsyncCallbackWrapper<Void>() {
                @Override
                public void onComplete(Void result) {
                    mChatMessage.filePath = file.getPath();

                    mViewholder = (ChatListView.ChatListAdapter.Viewholder) (mChatListAdapter.getViewByPosition(mPosition, mListView).getTag());
                    if (mViewholder != null) {
                        // 清除未播放提示
                        mViewholder.mChar_read.setVisibility(View.GONE);
                    }
                    // 去除未读语音标识
                    mChatMessage.isReaded = true;

                    play();
                }
            });
        }
    }


    /**
     * Sets the shared state before starting, so the next tap on any item of this class sees what
     * is playing.
     */
    private void play() {
        isPlaying = true;
        playingUrl = mChatMessage.filePath;
        mPlayer.play(mChatMessage.filePath, this, mChatMessage.duration);
    }


    @Override
    public void change(long playCount) {
        // Shows the player's count followed by a double quote, such as 3", in the row's time
        // label.
        mViewholder = (ChatListView.ChatListAdapter.Viewholder) (mChatListAdapter.getViewByPosition(mPosition, mListView).getTag());
        if (mViewholder != null) {
            mViewholder.mChar_voice_time.setText(playCount + "\"");
        }
    }


    @Override
    public void onFinished(MediaPlayer mp) {
        // 是否点击其他语音正常播放完成而停止语音播放
        boolean isPlayNext = !isPlaying;
        isPlaying = false;
        mViewholder = (ChatListView.ChatListAdapter.Viewholder) (mChatListAdapter.getViewByPosition(mPosition, mListView).getTag());
        if (mViewholder != null) {
            // Restores the full duration label after playback ends.
            mViewholder.mChar_voice_time.setText(mChatMessage.duration + "\"");
        }

        // Chains only when playback finished on its own. A tap had already set isPlaying false,
        // which makes isPlayNext true.
        if (!isPlayNext) {
            mChatListAdapter.playNextUnreadVoice(mPosition, mListView);
        }
    }


    @Override
    public void error() {
        Toast.makeText(mActivity, "playError", Toast.LENGTH_SHORT).show();
    }


}
