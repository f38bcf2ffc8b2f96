/*
 * Base for module video views on IjkVideoView. Subclasses give the module type through getType.
 * initModule reads style, style-change permission and height scale from metadata, records the
 * aspect ratio once the stream is prepared, registers on the event bus, and then sets the source
 * if there is one. Play, pause and stop message events that Filter.canProcess accepts drive the
 * player, while the confirm key toggles it locally. destroyModule undoes the registration, hides
 * any controller and stops playback.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.MediaController;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.PauseMessageEvent;
import com.welnoto.ischool.interactive.model.message.PlayMessageEvent;
import com.welnoto.ischool.interactive.model.message.StopMessageEvent;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.KeyCodeKt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 课堂里的视频（直播、回放共用）：样式（"small" / "fullscreen"）、控制条、播放/暂停/停止消息；
 * 电视遥控器的确认键播放或暂停。
 */
abstract class ClassVideoView extends IjkVideoView implements Module {
    public ModuleCore mModuleCore = null;
    public String mStyle = "small";
    public boolean mCanChangeStyle;
    public double mVideoHeightScale;
    private MediaController mController;
    private float mAspectRatio = 16f / 9f;

    ClassVideoView(Context context) {
        super(context);
        // Focusable so the view can take key events and onKeyDown sees the confirm key.
        setFocusable(true);
    }

    protected abstract long getType();

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(getType(), metadata.message_filter);
        mStyle = metadata.style;
        mCanChangeStyle = metadata.canChangeStyle;
        mVideoHeightScale = metadata.videoHeightScale;
        setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Both sizes must be positive, so a stream that reports 0 keeps the previous ratio
                // instead of dividing by zero. For example, 1280x720 gives about 1.78 and 640x480
                // about 1.33.
                if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
                    mAspectRatio = (float) mp.getVideoWidth() / mp.getVideoHeight();
                }
            }
        });
        EventBus.getDefault().register(this);
        // An empty src leaves the view registered but without a source.
        if (!TextUtils.isEmpty(metadata.src)) {
            setVideoURI(Uri.parse(AttachHelper.getAttachUri(metadata.src)));
        }
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
        hideContorller();
        stopPlayback();
    }

    protected void setController(MediaController controller) {
        mController = controller;
        // The controller drives this view directly through IjkVideoView's playback controls.
        controller.setMediaPlayer(this);
    }

    /** 宽除以高，未知时 16:9 */
    public float getVideoAspectRatio() {
        return mAspectRatio;
    }

    public boolean canChange() {
        return mCanChangeStyle;
    }

    public void toggleMediaControlsVisibility() {
        // Does nothing until setController has been called.
        if (mController != null) {
            if (mController.isShowing()) {
                mController.hide();
            } else {
                mController.show();
            }
        }
    }

    public void hideContorller() {
        if (mController != null && mController.isShowing()) {
            mController.hide();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handled keys are consumed so they don't also reach the parent; other keys go to
        // IjkVideoView.
        if (KeyCodeKt.isConfirm(keyCode)) {
            if (isPlaying()) {
                pause();
            } else {
                start();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playVideo(PlayMessageEvent event) {
        if (Filter.canProcess(event, mModuleCore)) {
            start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pauseVideo(PauseMessageEvent event) {
        if (Filter.canProcess(event, mModuleCore)) {
            pause();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stopVideo(StopMessageEvent event) {
        if (Filter.canProcess(event, mModuleCore)) {
            // Stop pauses and rewinds to 0 instead of releasing the player, so a later play
            // message can start again from the beginning.
            pause();
            seekTo(0);
        }
    }
}
