/*
 * Plays a live audio stream as a module. initModule builds the module core and then, if metadata
 * has a source, creates an IjkMediaPlayer that starts itself once prepared. destroyModule releases
 * that player.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.util.AttachHelper;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** 直播音频模块（1 px 高）：打开即播放 metadata.src 的直播音频。 */
public class AudioLiveView2 extends View implements Module {
    public ModuleCore mModuleCore = null;
    private IjkMediaPlayer mPlayer;

    public AudioLiveView2(Context context) {
        super(context);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        // This is built before the src check, so mModuleCore is set even when there is nothing to
        // play.
        mModuleCore = new ModuleCore(16384L, metadata.message_filter);
        if (TextUtils.isEmpty(metadata.src)) {
            return;
        }
        mPlayer = new IjkMediaPlayer();
        mPlayer.setOnPreparedListener(mp -> mp.start());
        try {
            mPlayer.setDataSource(AttachHelper.getAttachUri(metadata.src));
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // On a bad source or a failed prepare, the player is released at once and mPlayer is
            // left null.
            destroyModule();
        }
    }

    @Override
    public void destroyModule() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public static int getViewHeight() {
        return 1;
    }
}
