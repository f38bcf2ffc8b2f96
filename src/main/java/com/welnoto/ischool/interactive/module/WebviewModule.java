/*
 * Opens the URL of each web event that passes Filter for type 131072 through SchemeParserManager,
 * one page at a time. mShowing is set when a page opens and cleared only by onFinish. The host
 * must therefore call onFinish when the page closes, or every later web event is ignored.
 */
package com.welnoto.ischool.interactive.module;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.WebMessageEvent;
import com.welnoto.ischool.scheme.SchemeParserManager;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 网页模块（无界面）：课堂推来的网页在上面打开，一次一页；onFinish 在回到课堂时表示网页已关。
 */
public class WebviewModule implements Module {
    public ModuleCore mModuleCore = null;
    private ActivityBase mActivity;
    private boolean mShowing = false;

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        mActivity = activity;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(131072L, metadata.message_filter);
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeb(WebMessageEvent event) {
        // Web events that arrive while a page is open are dropped, not queued.
        if (!mShowing && Filter.canProcess(event, mModuleCore)) {
            mShowing = true;
            // No extra parameters are passed to the scheme parser.
            SchemeParserManager.showScheme(mActivity, event.url, new HashMap<String, Object>());
        }
    }

    public void onFinish() {
        mShowing = false;
    }
}
