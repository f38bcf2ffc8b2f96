/*
 * Shows an advertisement image taken from module metadata and opens its link when tapped.
 * initModule(ActivityBase, Metadata) has to be the entry point, because it stores the activity
 * that the image load, the link handling and the touch check all use.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.inner.ShowTitleBarEvent;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class AdvView extends ImageView implements Module, View.OnClickListener, View.OnTouchListener {
    public ModuleCore mModuleCore = null;
    private ActivityBase mActivity = null;

    public String mImage;
    public String mUrl;

    public AdvView(Context context) {
        super(context);
    }

    public AdvView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        // Set before delegating, because the one-argument initModule passes mActivity to Glide.
        mActivity = activity;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(2048L, metadata.message_filter);
        mImage = metadata.src;
        mUrl = metadata.url;
        if(metadata.visible) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
        // Loads the larger variant of the image URL from AttachHelper and shows the error drawable
        // if loading fails.
        Glide.with(mActivity).load(AttachHelper.getBigUrl(mImage)).error(ResourceHelper.getDrawable(R.drawable.image_error)).into(this);
        setOnClickListener(this);
        setOnTouchListener(this);
    }

    @Override
    public void destroyModule() {
    }

    @Override
    public void onClick(View v) {
        // An empty or null url makes the tap do nothing; otherwise the scheme is opened with an
        // empty extras map.
        if(!TextUtils.isEmpty(mUrl)) {
            HashMap<String,Object> extras = new HashMap<String,Object>();
            SchemeParserManager.showScheme(mActivity,mUrl,extras);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches in the top fifth of the screen ask for the title bar; with a 1920 px screen,
        // that is any rawY below 384. Returning true consumes the event, so the view's own click
        // handling never sees it and onClick does not fire for taps there.
        if (event.getRawY() < ScreenUtil.getScreenHeight(mActivity) / 5) {
            EventBus.getDefault().post(new ShowTitleBarEvent());
            return true;
        } else {
            return false;
        }
    }

    public static int getViewHeight() {
        return 0;
    }
}
