/*
 * Plays the recorded class under type 8192 and acts as the clock for the other modules. From
 * initModule until destroyModule it posts the playback position every 100 ms. Seeks started
 * locally are posted as seek events, and seek events from the bus move the player without being
 * posted again.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.SeekMessageEvent;
import com.welnoto.ischool.interactive.model.message.TimerMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.HasPlayerEvent;
import com.welnoto.ischool.util.ScreenUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 回放视频模块：它是回放的时钟，每 100 ms 把播放位置发给其他模块；用户拖动进度时发跳转消息。
 */
public class VideoPlayBackView2 extends ClassVideoView {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True only while seekVideo is calling seekTo, so a seek that came from the bus is not posted
     * back to it.
     */
    private boolean mFromBus = false;
    private final Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            // ~getType() sets every bit except 8192, this module's own type bit.
            EventBus.getDefault().post(new TimerMessageEvent(~getType(), getType(), 0L, getCurrentPosition()));
            mHandler.postDelayed(this, 100);
        }
    };

    public VideoPlayBackView2(Context context) {
        super(context);
    }

    @Override
    protected long getType() {
        return 8192L;
    }

    @Override
    public void initModule(Metadata metadata) {
        super.initModule(metadata);
        EventBus.getDefault().post(new HasPlayerEvent());
        // Starts the 100 ms chain; each run reschedules itself, so only removeCallbacks in
        // destroyModule stops it.
        mHandler.post(mTimer);
    }

    @Override
    public void destroyModule() {
        mHandler.removeCallbacks(mTimer);
        super.destroyModule();
    }

    public void setMediaController(VideoPlayBackController controller) {
        setController(controller);
    }

    @Override
    public void seekTo(int msec) {
        super.seekTo(msec);
        // Nothing is posted while mModuleCore is still null, that is, before initModule.
        if (!mFromBus && mModuleCore != null) {
            EventBus.getDefault().post(new SeekMessageEvent(~getType(), getType(), 0L, msec));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void seekVideo(SeekMessageEvent event) {
        if (Filter.canProcess(event, mModuleCore)) {
            mFromBus = true;
            seekTo((int) event.pos);
            mFromBus = false;
        }
    }

    public static int getViewHeight() {
        // A 16:9 height for a width of 30% of the screen, truncated; roughly 182 px on a 1080 px
        // wide screen.
        return (int) (ScreenUtil.getScreenWidth() * 0.3 * 9 / 16);
    }
}
