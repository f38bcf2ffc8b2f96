/*
 * Appends one text line for each message event that passes Filter for type 2, naming the event
 * class, its type and its position.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.widget.TextView;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.MessageEvent;
import com.welnoto.ischool.interactive.model.message.TimerMessageEvent;
import com.welnoto.ischool.util.UnitUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** 监视模块：把课堂里传的每条消息记一行（时钟消息除外）。 */
public class MonitorView extends TextView implements Module {
    public ModuleCore mModuleCore = null;

    public MonitorView(Context context) {
        super(context);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(2L, metadata.message_filter);
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEvent event) {
        // Timer events are skipped because the playback view posts one every 100 ms, which would
        // bury every other line.
        if (!(event instanceof TimerMessageEvent) && Filter.canProcess(event, mModuleCore)) {
            // Each event adds one line at the end; the text is never trimmed, so it only grows.
            append(event.getClass().getSimpleName() + " type=" + event.type + " pos=" + event.pos + "\n");
        }
    }

    public static int getViewHeight() {
        return UnitUtil.dip2px(120);
    }
}
