/*
 * Shows a playback bar with a play/pause button, a seek bar, and elapsed and total times for audio
 * played by the AudioPlayBackSurfaceView2 in its layout, to which every playback call is
 * delegated. Two Handler loops start on construction and reschedule themselves: one refreshes the
 * bar about once a second, the other posts a TimerMessageEvent with the current position every 100
 * ms. After initModule registers the view on EventBus, play, pause, seek and stop events that pass
 * Filter.canProcess drive the player. destroyModule unregisters the view, stops both loops and
 * releases the player.
 */
package com.welnoto.ischool.interactive.module;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.PauseMessageEvent;
import com.welnoto.ischool.interactive.model.message.PlayMessageEvent;
import com.welnoto.ischool.interactive.model.message.SeekMessageEvent;
import com.welnoto.ischool.interactive.model.message.StopMessageEvent;
import com.welnoto.ischool.interactive.model.message.TimerMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.HasPlayerEvent;
import com.welnoto.ischool.interactive.model.message.inner.RestorePositionEvent;
import com.welnoto.ischool.interactive.model.message.inner.ShowTitleBarEvent;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.view.IconTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioPlayBackView extends RelativeLayout implements Module{
    private static final int UPDATE_PROGRESS = 1;
    private static final int UPDATE_TIMER = 2;
    public ModuleCore mModuleCore = null;
    public Activity mActivity;

    public int mBuffer;
    public int mDurationI;
    public String mSrc;

    private SeekBar mProgress;
    private TextView mEndTime, mCurrentTime;
    /**
     * True while the user drags the thumb; setProgress then leaves the bar and the labels
     * untouched.
     */
    private boolean mDragging;
    private View mRoot;
    private IconTextView mPauseButton;

    public AudioPlayBackSurfaceView2 mSurfaceView;


    private Context mContext;
    private AudioManager mAM;

    private boolean isClear = false;

    public AudioPlayBackView(Context context) {
        super(context);
        mContext = context;
        mAM = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        initView();
    }

    public AudioPlayBackView(Context context, AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        mAM = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The controller layout is inflated without a parent and then added, so mSurfaceView and
        // all the controls come from it.
        mRoot = inflater.inflate(ResourceHelper.getLayoutId(R.layout.view_audio_playback_controller), null);
        bindViews(mRoot);
        addView(mRoot);

        // Lets the hardware volume keys adjust the music stream while this activity is in front.
        if (mContext instanceof Activity)
            ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Starts both update loops at once. Each handled message posts the next one, so exactly
        // one message per loop stays queued.
        mHandler.sendEmptyMessage(UPDATE_PROGRESS);
        mHandler.sendEmptyMessage(UPDATE_TIMER);
    }
    private void bindViews(View root) {
        mPauseButton = (IconTextView) root.findViewById(R.id.mediacontroller_play_pause);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }

        mProgress = (SeekBar) root.findViewById(R.id.mediacontroller_seekbar);
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                mProgress.setOnSeekBarChangeListener(mSeekListener);
            }
            // Bar positions are per-mille of the duration, so 500 means halfway.
            mProgress.setMax(1000);
        }

        mEndTime = (TextView) root.findViewById(R.id.mediacontroller_time_total);
        mCurrentTime = (TextView) root.findViewById(R.id.mediacontroller_time_current);

        mSurfaceView = (AudioPlayBackSurfaceView2) root.findViewById(R.id.surface_view);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        mActivity = activity;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        // Built from the metadata's message filter; Filter.canProcess checks each bus event
        // against this core.
        mModuleCore = new ModuleCore(32768L, metadata.message_filter);
        mDurationI = metadata.duration;
        mSrc = metadata.src;
        mBuffer = metadata.buffer;

        setVisibility(VISIBLE);
        // Hands the module core, source, buffer and this view to the player view before its audio
        // setup runs.
        mSurfaceView.setModuleInfo(mModuleCore,mSrc,mBuffer,this);
        mSurfaceView.initAudio();

        // Registration happens only here, so bus events are not handled before mModuleCore exists.
        // HasPlayerEvent is then posted to announce the player module.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new HasPlayerEvent());
    }

    @Override
    public void destroyModule() {
        // Unregisters first so no bus event reaches the player during release, then clears both
        // loops so they stop rescheduling.
        EventBus.getDefault().unregister(this);
        mHandler.removeMessages(UPDATE_PROGRESS);
        mHandler.removeMessages(UPDATE_TIMER);
        release(true);
    }

    public static int getViewHeight() {
        return UnitUtil.dip2px(36);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    // A delay of 1000 - pos % 1000 aims the next refresh at the next whole second:
                    // at pos 2350 ms, the next run comes 650 ms later. While dragging, setProgress
                    // returns 0, so the delay is a full 1000 ms.
                    pos = setProgress();
                    Log.e("ijk", "update progress: "+pos);
                    msg = obtainMessage(UPDATE_PROGRESS);
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                    updatePausePlay();
                    break;
                case UPDATE_TIMER:
                    pos = getCurrentPosition();
                    Log.e("ijk", "update pos: "+pos);
                    // Reads mModuleCore, so initModule must have run before this message is
                    // handled. The event carries the bitwise complement of this module's type, the
                    // type itself, 0 and the position in ms.
                    long longValue = mModuleCore.mType;
                    longValue = ~longValue;
                    TimerMessageEvent mEvent = new TimerMessageEvent(longValue, mModuleCore.mType, 0L, pos);
                    EventBus.getDefault().post(mEvent);
                    msg = obtainMessage(UPDATE_TIMER);
                    sendMessageDelayed(msg,100);
                    break;
            }
        }
    };

    private void updatePausePlay() {
        if (mRoot == null || mPauseButton == null) {
            return;
        }

        if (isPlaying())
            mPauseButton.setText(ResourceHelper.getString(R.string.icon_pause));
        else
            mPauseButton.setText(ResourceHelper.getString(R.string.icon_play));
    }

    /**
     * Resuming also clears isClear before starting; both paths pass true as isReceive.
     */
    private void doPauseResume() {
        if (isPlaying()) {
            pause(true);
        } else {
            isClear = false;
            start(true);
        }
        updatePausePlay();
    }

    private long setProgress() {
        if ( mDragging) {
            return 0;
        }
        long position ;

        if(!isClear) {
            position = getCurrentPosition();
        } else {
            position = getCurrentPosition();
        }
        long duration = getDuration();
        if (mProgress != null) {
            // The bar is skipped when duration is 0 or negative, such as the -1 from getDuration
            // when there is no player view. For example, 30000 ms of 120000 ms gives 250.
            if (duration > 0) {
                long pos = 1000L * position / duration;
                Log.e("ijk", "position: "+position);
                Log.e("ijk", "bar position: "+pos);
                mProgress.setProgress((int) pos);
            }
            int percent = getBufferPercentage();
            // The buffer percentage is scaled to per-mille, so 40 gives 400.
            mProgress.setSecondaryProgress(percent * 10);
        }

        if (mEndTime != null)
            mEndTime.setText(generateTime(duration));
        if (mCurrentTime != null)
            mCurrentTime.setText(generateTime(position));
        Log.e("ijk", "setProgress duration: "+duration);
        return position;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playVideo(PlayMessageEvent event) {
        // Bus-driven calls pass false as isReceive, while the local button and seek bar pass true.
        // Events that arrive before initModule are ignored.
        if(mModuleCore != null && Filter.canProcess(event, mModuleCore)) {
            start(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pauseVideo(PauseMessageEvent event) {
        if(mModuleCore != null && Filter.canProcess(event, mModuleCore)) {
            pause(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void seekVideo(SeekMessageEvent event) {
        if(mModuleCore != null && Filter.canProcess(event, mModuleCore)) {
            seekTo(event.pos,false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stopVideo(StopMessageEvent event) {
        if(mModuleCore != null && Filter.canProcess(event, mModuleCore)) {
            stop(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestorePos(RestorePositionEvent event) {
        if(mSurfaceView != null) {
            // Logs the old value, then only stores the event's position on the player view;
            // nothing here seeks to it.
            Log.e("ijk", "onRestorePos: "+mSurfaceView.mRestorePos);
            mSurfaceView.mRestorePos = event.mPosition;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Posts ShowTitleBarEvent for touches in the top fifth but always returns the superclass
        // result, so child views still receive the touch.
        if(ev.getRawY() >= 0 && ev.getRawY() < ScreenUtil.getScreenHeight(mActivity) / 5) {
            EventBus.getDefault().post(new ShowTitleBarEvent());
        }
        return super.onInterceptTouchEvent(ev);
    }
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;

            mHandler.removeMessages(UPDATE_PROGRESS);

            // By removing these pending progress messages we make sure
            // that a) we won't update the progress while the user adjusts
            // the seekbar and b) once the user is done dragging the thumb
            // we will post one of these messages to the queue again and
            // this ensures that there will be exactly one message queued up.

            // Mute the stream while scrubbing
            mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);

        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // Only updates the elapsed label during a drag: with a duration of 120000 ms, progress
            // 250 shows 00:30. The actual seek waits for onStopTrackingTouch.
            long newposition = getDuration() * progress / 1000L;
            String time = generateTime(newposition);
            if (mCurrentTime != null)
                mCurrentTime.setText(time);
        }

        public void onStopTrackingTouch(SeekBar bar) {
            // Seeks with isReceive true, since this request comes from the local seek bar.
            seekTo(getDuration() * bar.getProgress() / 1000L,true);

            // Now that the user has stopped touching the progress bar, we can
            // refresh the progress bar.
            mHandler.removeMessages(UPDATE_PROGRESS);
            // Unmutes only after the seek, undoing the mute set in onStartTrackingTouch.
            mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);

            mDragging = false;
            // mDragging is cleared before the loop resumes a second later, so the next refresh
            // draws the bar again.
            mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);
        }
    };

    private View.OnClickListener mPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
            doPauseResume();
        }
    };

    public void setClear(boolean isClear) {
        this.isClear = isClear;
    }

    /**
     * The value is on the bar's 0–1000 scale.
     */
    public void setProgres(int progress) {
        mProgress.setProgress(progress);
    }

    public void start(boolean isReceive) {
        if(mSurfaceView != null)
            mSurfaceView.start(isReceive);
    }

    public void pause(boolean isReceive) {
        if(mSurfaceView != null)
            mSurfaceView.pause(isReceive);
    }

    public void seekTo(long pos,boolean isReceive) {
        if(mSurfaceView != null) {
            mSurfaceView.seekTo(pos,isReceive);
            if(pos == getDuration()) {
                Log.e("ijk", "should finish");
            }
        }
        Log.e("ijk", "pos : "+pos);
        Log.e("ijk", "duration : "+getDuration());
    }

    public void stop(boolean isReceive) {
        if(mSurfaceView != null)
            mSurfaceView.stop(isReceive);
    }

    public long getDuration() {
        if(mSurfaceView != null)
            return mSurfaceView.getDuration();
        // Returns -1 when there is no player view, which setProgress treats as an unknown
        // duration.
        return -1;
    }

    public long  getCurrentPosition() {
        if(mSurfaceView != null)
            return mSurfaceView.getCurrentPosition();
        return 0;
    }

    public int getBufferPercentage() {
        if(mSurfaceView != null)
            return mSurfaceView.getBufferPercentage();
        return 0;
    }

    public boolean isPlaying() {
        if(mSurfaceView != null)
            return mSurfaceView.isPlaying();
        return false;
    }

    private void release(boolean isReceive) {
        if(mSurfaceView != null)
            mSurfaceView.release(isReceive);
    }

    /**
     * With keepProgress true, the bar keeps refreshing and only the timer broadcasts stop.
     */
    public void removeTimerMsg(boolean keepProgress) {
        if(mHandler != null) {
            if (!keepProgress)
                mHandler.removeMessages(UPDATE_PROGRESS);
            mHandler.removeMessages(UPDATE_TIMER);
        }
    }

    /**
     * Restarts both loops after 500 ms. Call this after removeTimerMsg, because each call queues
     * one more message per loop.
     */
    public void startTimerMsg() {
        if(mHandler != null) {
            mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 500);
            mHandler.sendEmptyMessageDelayed(UPDATE_TIMER, 500);
        }
    }

    public static String generateTime(long time) {
        // Input is in ms and is truncated to whole seconds: 3725000 gives 01:02:05, 65000 gives
        // 01:05, and -1 gives 00:00.
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }
}
