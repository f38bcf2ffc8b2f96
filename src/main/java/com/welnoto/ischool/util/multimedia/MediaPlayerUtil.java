/*
 * Plays one audio file at a time through a shared instance. play stops any earlier playback,
 * prepares the file synchronously and starts a once-per-second tick on the main looper. finish is
 * the single exit: it cancels the tick, releases the player, clears mPlayer and mListener, and
 * reports onFinished. This happens whether playback completed, failed or was stopped.
 */
package com.welnoto.ischool.util.multimedia;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * 语音播放（同一时间只播一段）。播放中每秒报告剩余秒数；
 * 自然播完或被 stop() 停止时都回调 onFinished。
 */
public class MediaPlayerUtil {

    public interface IPlayerListener {
        /** 剩余秒数 */
        void change(long seconds);

        void error();

        void onFinished(MediaPlayer mp);
    }

    private static MediaPlayerUtil sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private IPlayerListener mListener;
    /**
     * Seconds left to report, counted down by one on each tick.
     */
    private long mRemaining;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                // The value is reported first and then decremented: a duration of 3 reports 3, 2,
                // 1 and onward, one second apart, until finish removes the tick.
                mListener.change(mRemaining--);
                // The tick stops rescheduling itself once finish has cleared mListener.
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public static synchronized MediaPlayerUtil getInstance() {
        if (sInstance == null) {
            sInstance = new MediaPlayerUtil();
        }
        return sInstance;
    }

    public void play(String path, IPlayerListener listener, long durationSec) {
        stop();
        mListener = listener;
        mRemaining = durationSec;
        MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        player.setOnCompletionListener(mp -> finish());
        player.setOnErrorListener((mp, what, extra) -> {
            // The listener is saved first because finish clears mListener before error is
            // reported.
            IPlayerListener l = mListener;
            finish();
            if (l != null) {
                l.error();
            }
            return true;
        });
        try {
            player.setDataSource(path);
            // prepare() blocks the calling thread until the source is ready.
            player.prepare();
            player.start();
            mHandler.post(mTick);
        } catch (Exception e) {
            finish();
            // Uses the parameter because finish has already cleared mListener, so onFinished
            // arrives before error.
            listener.error();
        }
    }

    public boolean isPlaying() {
        // True from the moment play creates a player until finish runs.
        return mPlayer != null;
    }

    public void stop() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            finish();
        }
    }

    private void finish() {
        mHandler.removeCallbacks(mTick);
        MediaPlayer player = mPlayer;
        IPlayerListener listener = mListener;
        // The fields are cleared before the callbacks, so a listener that calls play or stop again
        // starts from a clean state.
        mPlayer = null;
        mListener = null;
        if (player != null) {
            player.release();
            if (listener != null) {
                listener.onFinished(player);
            }
        }
    }
}
