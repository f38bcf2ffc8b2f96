/*
 * Shows a dialog for each red-packet event that passes Filter for type 1048576, and keeps one
 * packet waiting while the screen is landscape. mPending holds a packet not yet shown, and mShown
 * holds the one in the current dialog. Rotating to landscape with a dialog open moves mShown back
 * to mPending, and rotating to portrait shows whatever is pending.
 */
package com.welnoto.ischool.interactive.module;

import android.app.Activity;
import android.app.AlertDialog;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.RedpackMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 红包模块（无界面）：课堂里发的红包以对话框告知；横屏时先留着，回到竖屏再显示。
 */
public class RedpackModule implements Module {
    public ModuleCore mModuleCore = null;
    private Activity mActivity;
    private boolean mLand = false;
    /**
     * Only the latest unshown packet is kept; a second one arriving in landscape replaces the
     * first.
     */
    private RedpackMessageEvent mPending;
    private AlertDialog mDialog;
    private RedpackMessageEvent mShown;

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        mActivity = activity;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(1048576L, metadata.message_filter);
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRedpack(RedpackMessageEvent event) {
        if (Filter.canProcess(event, mModuleCore)) {
            mPending = event;
            if (!mLand) {
                show();
            }
        }
    }

    private void show() {
        if (mPending != null) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = new AlertDialog.Builder(mActivity).setTitle("红包").setMessage(mPending.content).setPositiveButton(android.R.string.ok, null).show();
            mShown = mPending;
            // Clearing mPending makes later show() calls, such as on return to portrait, do
            // nothing until a new packet arrives.
            mPending = null;
        }
    }

    public void onScreenLandspace() {
        mLand = true;
        // A dialog the user already closed is not requeued, because isShowing is then false.
        if (mDialog != null && mDialog.isShowing()) {
            mPending = mShown;
            mDialog.dismiss();
        }
    }

    public void onScreenPortrait() {
        mLand = false;
        show();
    }
}
