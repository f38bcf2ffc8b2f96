/*
 * Polls metadata.src once a second for class messages and re-posts each one through
 * MessageEventPoster in the order received. mAfter counts every message delivered so far and is
 * sent as the offset, so each request asks only for newer messages. The next poll is scheduled
 * only after the previous reply or error arrives, so requests never overlap. destroyModule ends
 * the chain.
 */
package com.welnoto.ischool.interactive.module;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.interactive.model.Message;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.MessageEventPoster;

import java.util.List;

/**
 * 直播平台模块（无界面）：每秒向 metadata.src 取新的课堂消息，按顺序发给其他模块。
 */
public class PlatformModule implements Module {
    private static final int POLL_MS = 1000;

    public ModuleCore mModuleCore = null;
    private String mSrc;
    /**
     * Number of messages already received; after replies of 5 and then 3 messages, the next
     * request sends 8.
     */
    private int mAfter = 0;
    private boolean mDestroyed = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            poll();
        }
    };

    protected long getType() {
        return 4L;
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(getType(), metadata.message_filter);
        mSrc = metadata.src;
        // With an empty source no request is made, and the module stays idle.
        if (!TextUtils.isEmpty(mSrc)) {
            poll();
        }
    }

    private void poll() {
        AppService.getInstance().getInteractiveMessagesAsync(mSrc, mAfter, new AsyncCallbackWrapper<ApiDataResult<List<Message>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Message>> result) {
                // removeCallbacks cannot cancel a request already in flight, so its late reply
                // must neither post messages nor restart polling.
                if (mDestroyed) {
                    return;
                }
                if (result.resultCode == 0 && result.data != null) {
                    // The offset grows by exactly what this reply delivered; a failed reply leaves
                    // it unchanged and the same range is asked for again a second later.
                    mAfter += result.data.size();
                    for (Message message : result.data) {
                        MessageEventPoster.post(message);
                    }
                }
                mHandler.postDelayed(mPoll, POLL_MS);
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                if (!mDestroyed) {
                    mHandler.postDelayed(mPoll, POLL_MS);
                }
            }
        });
    }

    @Override
    public void destroyModule() {
        mDestroyed = true;
        mHandler.removeCallbacks(mPoll);
    }
}
