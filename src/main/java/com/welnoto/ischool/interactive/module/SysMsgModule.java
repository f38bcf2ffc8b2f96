/*
 * Shows each system event that passes Filter for type 16 as a long toast on the activity given to
 * initModule, so the two-argument initModule must be used.
 */
package com.welnoto.ischool.interactive.module;

import android.app.Activity;
import android.widget.Toast;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.SysMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** 系统消息模块（无界面）：课堂的系统通知以提示显示。 */
public class SysMsgModule implements Module {
    public ModuleCore mModuleCore = null;
    private Activity mActivity;

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        mActivity = activity;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(16L, metadata.message_filter);
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSysMessage(SysMessageEvent event) {
        if (Filter.canProcess(event, mModuleCore)) {
            // Each passing event gets its own toast; this code neither merges nor drops repeats.
            Toast.makeText(mActivity, event.content, Toast.LENGTH_LONG).show();
        }
    }
}
