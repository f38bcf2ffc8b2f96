/*
 * Shows the current slide as a stretched image, with handwriting from events drawn on top. Both
 * come from messages that pass Filter for type 64. initModule loads the metadata's default image
 * and then registers for slide and handwriting events, and each new slide clears the overlay.
 * Image loading uses mActivity, so the two-argument initModule must run first.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.Handwriting64MessageEvent;
import com.welnoto.ischool.interactive.model.message.SlideMessageEvent;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** 旧式幻灯片模块：幻灯片图片与其上的 base64 笔迹（无视频）。 */
public class LegacySlideView extends SilentSlideView implements Module {
    public ModuleCore mModuleCore = null;
    private ActivityBase mActivity;

    public LegacySlideView(Context context) {
        super(context);
        init();
        // FIT_XY stretches each slide to fill the view exactly, ignoring its aspect ratio.
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        mActivity = activity;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(64L, metadata.message_filter);
        // A module marked not visible still loads its default image and keeps listening for events
        // while gone.
        setVisibility(metadata.visible ? VISIBLE : GONE);
        load(metadata.default_img);
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
    }

    private void load(String src) {
        Glide.with(mActivity).load(AttachHelper.getSlideUrl(src)).error(ResourceHelper.getDrawable(R.drawable.image_error)).into(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void slideImage(SlideMessageEvent event) {
        if (Filter.canProcess(event, mModuleCore)) {
            load(event.src);
            // Handwriting belongs to the slide it was drawn on, so a new slide clears the overlay.
            updateHandwriting(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handwriting64Image(Handwriting64MessageEvent event) {
        if (Filter.canProcess(event, mModuleCore)) {
            updateHandwriting(event.image);
        }
    }

    /** 竖屏时的高度（px） */
    public void setViewHeight(int height) {
        setMinimumHeight(height);
    }

    public static int getViewHeight() {
        // Returns a 4:3 height for the screen width; a 1080 px wide screen gives 810 px.
        return (int) (ScreenUtil.getScreenWidth() * 0.75);
    }
}
