/*
 * Wraps an IjkMediaPlayer for replay audio and reports its state to the owning AudioPlayBackView.
 * setModuleInfo must come before initAudio, which reads the source and the owner. start, pause,
 * stop, seekTo and the duration, position and playing getters all check mPrepared, which the
 * prepared callback sets, so before that they do nothing or return 0. start, pause and seekTo post
 * a matching message event when isReceive is true.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.welnoto.ischool.interactive.model.message.PauseMessageEvent;
import com.welnoto.ischool.interactive.model.message.PlayMessageEvent;
import com.welnoto.ischool.interactive.model.message.SeekMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.SendRestoreImgMsgEvent;
import com.welnoto.ischool.util.AttachHelper;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 回放音频的播放器（AudioPlayBackView 里不可见的一格）。isReceive 为 true 的是用户自己的操作，
 * 它们再发给其他模块（播放、暂停、跳转）。
 */
public class AudioPlayBackSurfaceView2 extends View {
    /** 恢复时要跳到的位置（ms），准备好后用一次 */
    public long mRestorePos = 0;
    private ModuleCore mModuleCore;
    private String mSrc;
    private AudioPlayBackView mOwner;
    private IjkMediaPlayer mPlayer;
    private boolean mPrepared = false;
    private int mBufferPercentage = 0;

    public AudioPlayBackSurfaceView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModuleInfo(ModuleCore core, String src, int buffer, AudioPlayBackView owner) {
        mModuleCore = core;
        mSrc = src;
        mOwner = owner;
    }

    public void initAudio() {
        mPlayer = new IjkMediaPlayer();
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            // A restore position is used once: the player seeks there, the position is posted for
            // the image restore, and then it is reset to 0 so a later prepare won't seek again.
            if (mRestorePos > 0) {
                mPlayer.seekTo((int) mRestorePos);
                EventBus.getDefault().post(new SendRestoreImgMsgEvent(mRestorePos));
                mRestorePos = 0;
            }
        });
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> mBufferPercentage = percent);
        mPlayer.setOnCompletionListener(mp -> mOwner.setClear(true));
        try {
            mPlayer.setDataSource(AttachHelper.getAttachUri(mSrc));
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("AudioPlayBackSurfaceView2", "audio prepare failed: " + mSrc, e);
            // A setup failure is only logged; mPrepared stays false, so the view stays inert.
            mPrepared = false;
        }
    }

    /**
     * Posts to the default EventBus only when isReceive is true; otherwise the action happens
     * without any event.
     */
    private void tell(Object event, boolean isReceive) {
        if (isReceive) {
            EventBus.getDefault().post(event);
        }
    }

    public void start(boolean isReceive) {
        if (mPrepared) {
            mPlayer.start();
            // The filter is the bitwise complement of this module's type: for a type of 4 it is
            // -5, with every bit set except bit 2.
            tell(new PlayMessageEvent(~mModuleCore.mType, mModuleCore.mType, 0L, getCurrentPosition()), isReceive);
        }
    }

    public void pause(boolean isReceive) {
        // Because of the isPlaying check, a second pause in a row posts no event.
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
            tell(new PauseMessageEvent(~mModuleCore.mType, mModuleCore.mType, 0L, getCurrentPosition()), isReceive);
        }
    }

    public void stop(boolean isReceive) {
        // Rewinds without releasing the player and resets the owner's display; no event is posted,
        // whatever isReceive is.
        if (mPrepared) {
            mPlayer.pause();
            mPlayer.seekTo(0);
            mOwner.setClear(true);
            mOwner.setProgres(0);
        }
    }

    /** 跳转时先停掉位置广播，跳完再开 */
    public void seekTo(long pos, boolean isReceive) {
        if (mPrepared) {
            mOwner.removeTimerMsg(true);
            // pos is cast to int, so it must fit an int count of milliseconds.
            mPlayer.seekTo((int) pos);
            mOwner.startTimerMsg();
            tell(new SeekMessageEvent(~mModuleCore.mType, mModuleCore.mType, 0L, pos), isReceive);
        }
    }

    public void release(boolean isReceive) {
        // Clearing mPrepared makes the getters return 0 and the controls do nothing afterwards; a
        // second release finds mPlayer null and skips.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mPrepared = false;
        }
    }

    public long getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        return mBufferPercentage;
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }
}
