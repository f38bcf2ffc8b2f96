/*
 * Replays a recorded list of messages by posting each one through MessageEventPoster when playback
 * reaches its position. After initModule registers the module on the EventBus, a StartMessageEvent
 * fetches the list for mSrc. The leading messages with positions at or below 0 are posted at once.
 * The rest are driven either by the module's own Handler chain or, after a HasPlayerEvent, by the
 * positions in TimerMessageEvent. mNextIndex is the shared cursor into mMessageList: every posting
 * path advances it, and onSeek moves it and resends the latest slide, while mCanProcessTimerMsg
 * keeps onTimer away from the cursor during a seek.
 */
package com.welnoto.ischool.interactive.module;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.MessageEventPoster;
import com.welnoto.ischool.interactive.model.message.PauseMessageEvent;
import com.welnoto.ischool.interactive.model.message.PlayMessageEvent;
import com.welnoto.ischool.interactive.model.message.SeekMessageEvent;
import com.welnoto.ischool.interactive.model.message.StartMessageEvent;
import com.welnoto.ischool.interactive.model.message.StopMessageEvent;
import com.welnoto.ischool.interactive.model.message.TimerMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.HasPlayerEvent;
import com.welnoto.ischool.interactive.model.message.inner.UseSlideDefaultEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 回放模块
 * 1. 提供视频回放数据的解析功能
 * 2. 从message中获取得到提供给其他模块
 * 模块分类：接收控制模块
 */
public class ReplayModule implements Module {

    public ModuleCore        mModuleCore         = null;
    public String            mSrc                = "";             //src标示本次录播
    public List<com.welnoto.ischool.interactive.model.Message> mMessageList = null; //录播包含的数据列表
    /**
     * Stays between 0 and mMessageList.size(); every message before it has already been posted or
     * was passed over by a seek.
     */
    public int               mNextIndex;                           //下个需要发出的index
    /**
     * Set to false only while onSeek moves the cursor under an outside clock.
     */
    public boolean           mCanProcessTimerMsg = true;           //标示是否可以处理定时器发出的消息
    /**
     * Starts from the metadata's timer_enable and is switched off for good by HasPlayer; when
     * false, the Handler ticks do nothing and onTimer and onSeek take over.
     */
    public boolean           mUserSelfTimer      = true;           //模块是否使用自己的时钟

    @Override
    public void initModule(ActivityBase activity, Metadata data) {
        // The activity is not used; only the metadata matters to this module.
        initModule(data);
    }

    @Override
    public void initModule(Metadata data) {
        mModuleCore = new ModuleCore(8L, data.message_filter);
        mSrc = data.src;
        mUserSelfTimer = data.timer_enable;
        //注册用于监听内部消息事件
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        // Unregistering first stops new events, and clearing the handler drops any pending tick so
        // no message is posted after destruction.
        EventBus.getDefault().unregister(this);
        //释放自己的资源
        mHandler.removeCallbacksAndMessages(null);
    }

    //在回放开始的时候需要获取本次回放的所有数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStart(StartMessageEvent event) {
        final long pos = event.pos;
        //获取录播数据
        AppService.getInstance().getReplayDataAsync(mSrc, new AsyncCallbackWrapper<ApiDataResult<List<com.welnoto.ischool.interactive.model.Message>>>() {
            @Override
            public void onComplete(ApiDataResult<List<com.welnoto.ischool.interactive.model.Message>> result) {
                // A result that arrives after destroyModule finds the module unregistered and is
                // dropped, so a destroyed module never starts its timer.
                if (result.resultCode == 0 && EventBus.getDefault().isRegistered(ReplayModule.this)) {
                    mNextIndex = 0;
                    //从头启动需要处理一部分数据
                    mMessageList = result.data;
                    // Runs before startTimer so that the first delay is taken from the first
                    // message still waiting to be posted.
                    preProcessMessage();
                    //启动自己的定时器
                    startTimer();
                }
            }

            // A failed fetch leaves mMessageList unchanged and starts no timer.
            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
            }
        });
    }

    //预处理位置不大于0的数据
    public void preProcessMessage() {
        //无数据，直接return
        if (mMessageList == null || mMessageList.size() == 0) {
            return;
        }

        //将符合条件的数据发布到主线程处理模块
        while (mNextIndex < mMessageList.size()) {
            // Stops at the first positive position even if later entries are at or below 0, so the
            // list is taken in stored order; for positions [0, 0, 500, 0] it posts indexes 0 and 1
            // and leaves the cursor at 2.
            if (mMessageList.get(mNextIndex).position > 0) {
                return;
            }
            MessageEventPoster.post(mMessageList.get(mNextIndex));
            mNextIndex++;
        }
    }

    //开始自己的定时器
    public void startTimer() {
        // The first tick waits until the position of the message at mNextIndex.
        mHandler.removeCallbacksAndMessages(null);
        // With no list or no message left the delay is 0, so one tick runs and then stops; for
        // positions [0, 0, 500, 1200] after preprocessing the first tick comes 500 ms later.
        mHandler.sendEmptyMessageDelayed(0, mMessageList == null || mNextIndex >= mMessageList.size() ? 0 : mMessageList.get(mNextIndex).position);
    }

    //自己的定时器
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once an outside player has taken over, a tick posts nothing and schedules nothing,
            // which ends the chain.
            if (mUserSelfTimer) {
                if (mMessageList == null || mMessageList.size() == 0) {
                    return;
                }

                if (mNextIndex < mMessageList.size()) {
                    MessageEventPoster.post(mMessageList.get(mNextIndex));
                    mNextIndex++;
                    // For positions 500 and 1200 the tick at 500 posts the first message and
                    // schedules the next one 700 ms later, so the delays add up to each message's
                    // absolute position.
                    if (mNextIndex < mMessageList.size()) {
                        // Each tick posts one message, then waits the gap to the next message's
                        // position in milliseconds; the chain ends after the last message.
                        mHandler.sendEmptyMessageDelayed(0, mMessageList.get(mNextIndex).position - mMessageList.get(mNextIndex - 1).position);
                    }
                }
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeek(SeekMessageEvent event) {
        //先回到0时刻，需要更新索引
        if (event.pos == 0) {
            // Seeking to 0 only rewinds the cursor; no message or slide is posted here.
            mNextIndex = 0;
            return;
        }

        // Seeks move the cursor only when an outside player drives the clock.
        if (!mUserSelfTimer) {
            //不容许timer更改mNextIndex
            mCanProcessTimerMsg = false;

            if (mMessageList == null || mMessageList.size() == 0) {
                mCanProcessTimerMsg = true;
                return;
            }

            // Forward seek: only messages whose type is 64 are posted on the way, and the others
            // are passed over. For positions [0, 1000, 2000, 3000] with the cursor at 1 and a seek
            // to 2500, indexes 1 and 2 are passed and the cursor ends at 3.
            if (mNextIndex < mMessageList.size() && mMessageList.get(mNextIndex).position <= event.pos) {
                while (mNextIndex < mMessageList.size() && mMessageList.get(mNextIndex).position <= event.pos) {
                    com.welnoto.ischool.interactive.model.Message message = mMessageList.get(mNextIndex);
                    if (message.type == 64L) {
                        //直接通过eventbus出
                        MessageEventPoster.post(message);
                    }
                    mNextIndex++;
                }
                // Reposts the newest slide before the new cursor, because the passed-over slide
                // messages were never posted.
                sendLastSlide();
            } else if (mNextIndex == mMessageList.size() && mMessageList.get(mNextIndex - 1).position <= event.pos) {
                //这种情况说明定位在当前位置直接返回
                mCanProcessTimerMsg = true;
                // The cursor is already at the end and every message is at or before the target,
                // so nothing changes.
                return;
            } else {
                //回退
                do {
                    // Backward seek: steps back until the message is at or before the target, then
                    // moves one step forward again. For positions [0, 1000, 2000, 3000] with the
                    // cursor at 4 and a seek to 1500, the cursor goes to 3, then 2, and stops at
                    // 1, leaving it at 2. If every position is above the target the loop ends at
                    // -1 and the cursor becomes 0.
                    mNextIndex--;
                } while (mNextIndex >= 0 && mNextIndex < mMessageList.size() && mMessageList.get(mNextIndex).position > event.pos);
                mNextIndex++;
                sendLastSlide();
            }

            mCanProcessTimerMsg = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStop(StopMessageEvent event) {
        if (!mUserSelfTimer) {
            // Under an outside clock a stop rewinds the cursor so the next timer events replay
            // from the start.
            mNextIndex = 0;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPause(PauseMessageEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlay(PlayMessageEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimer(TimerMessageEvent event) {
        Log.e("Walker", "replay module timer: " + event.pos);
        //只有用户不采用自己的时钟的时候才需要处理这个消息
        if (mUserSelfTimer || !mCanProcessTimerMsg) {
            // Ignored under the module's own clock and while onSeek is moving the cursor.
            return;
        }

        //无数据，直接return
        if (mMessageList == null || mMessageList.size() == 0) {
            return;
        }

        //将符合条件的数据发送出去
        while (mNextIndex < mMessageList.size()) {
            // Posts, in order, every message the outside clock has reached; with the cursor on
            // position 1000 in [0, 1000, 2000, 3000] and event.pos 2100, it posts 1000 and 2000
            // and leaves the cursor on 3000.
            if (mMessageList.get(mNextIndex).position <= event.pos) {
                MessageEventPoster.post(mMessageList.get(mNextIndex));
                mNextIndex++;
            } else {
                break;
            }
        }
    }

    //如果有底层播放器提出来，就需要将自己的设置为false
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HasPlayer(HasPlayerEvent event) {
        if (mUserSelfTimer) {
            // The switch to the outside clock is one way, and the pending ticks are dropped so the
            // two clocks never both post.
            mUserSelfTimer = false;
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void sendLastSlide() {
        // Searches back from the message before the cursor for the newest message of type 32 and
        // reposts only that one.
        if (mMessageList != null && mMessageList.size() != 0) {
            for (int i = mNextIndex - 1; i >= 0; i--) {
                com.welnoto.ischool.interactive.model.Message message = mMessageList.get(i);
                if (message.type == 32L) {
                    MessageEventPoster.post(mMessageList.get(i));
                    return;
                }
            }
        }

        // With no list or no such message, SlideView's useDefaultRes falls back to the default
        // image.
        EventBus.getDefault().post(new UseSlideDefaultEvent());
    }

    public static int getViewHeight() {
        return 0;
    }
}
