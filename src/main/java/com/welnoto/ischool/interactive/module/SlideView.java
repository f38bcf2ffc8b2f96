/*
 * A module view that shows the current slide either as a still image with a handwriting overlay or
 * as a video, and switches between the two when EventBus events arrive. initModule loads the
 * default image and registers the view. Slide image events replace the image and clear the
 * handwriting, handwriting events update the overlay, video events start playback tracked by
 * mCurrentVideoId, and video seek events apply only to that id. The MediaPlayer callbacks swap
 * visibility: prepared shows the video, while completion or error shows the image and clears the
 * id. mActivity, which every Glide load uses, is set only by the initModule overload that takes an
 * activity.
 */
package com.welnoto.ischool.interactive.module;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.interactive.model.Message;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.Handwriting64MessageEvent;
import com.welnoto.ischool.interactive.model.message.HandwritingUrlMessageEvent;
import com.welnoto.ischool.interactive.model.message.SlideMessageEvent;
import com.welnoto.ischool.interactive.model.message.SlideVideoMessageEvent;
import com.welnoto.ischool.interactive.model.message.SlideVideoSeekMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.UseSlideDefaultEvent;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ResourceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 播放ppt相关显示类(包括视频、图片等)
 * 模块分类：控制模块
 */
public class SlideView extends RelativeLayout implements Module, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    public  ModuleCore       mModuleCore      = null;
    private Context          mContext;
    /**
     * Always present; it shows the slide image whenever no video is visible.
     */
    private SilentSlideView  mSilentSlideView;                 //静态的加载字段，代表了静态slide图片+手写笔记的操作映射
    private VideoView        mDynamicSlideView;                //动态的加载字段，代表视频
    /**
     * Empty means no video is active, and every check uses isEmpty.
     */
    private String           mCurrentVideoId = "";             //当前视频的id,用于接收跳转的消息，标示跳转到哪个视频的哪个地方
    public  Activity         mActivity;
    public  String           mDefaultImage;

    public SlideView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public SlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        // Inflated without a parent and then added by hand, so the layout becomes this view's only
        // child.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_slide, null);
        bindViews(view);
        addView(view);
    }

    private void bindViews(View view) {
        mSilentSlideView = (SilentSlideView) view.findViewById(R.id.view_silent_slide);
        // Creates the paint used to draw the handwriting overlay.
        mSilentSlideView.init();

        mDynamicSlideView = (VideoView) view.findViewById(R.id.view_dynamic_slide);
        // This view receives the player callbacks that switch between the video and the image.
        mDynamicSlideView.setOnCompletionListener(this);
        mDynamicSlideView.setOnErrorListener(this);
        mDynamicSlideView.setOnPreparedListener(this);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata data) {
        mActivity = activity;
        initModule(data);
    }

    @Override
    public void initModule(Metadata data) {
        // The core holds a fixed value and the metadata's message filter; each event handler
        // passes it to Filter.canProcess.
        mModuleCore = new ModuleCore(32L, data.message_filter);
        mDefaultImage = data.default_img;

        if (data.visible)  // 是否显示
            setVisibility(VISIBLE);
        else
            setVisibility(GONE);

        //静态的加载ppt
        Glide.with(mActivity).load(AttachHelper.getSlideUrl(mDefaultImage)).error(ResourceHelper.getDrawable(R.drawable.image_error)).into(mSilentSlideView);
        //注册用于监听内部消息事件
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
        //停止所有视频的播放
        if (!TextUtils.isEmpty(mCurrentVideoId) && mDynamicSlideView != null) {
            mCurrentVideoId = "";
            mDynamicSlideView.stopPlayback();
        }
    }

    //当获取到一个静态图片的时候
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void slideImage(SlideMessageEvent event) {
        // Events are handled only when Filter.canProcess accepts them for this module's core.
        if (mModuleCore != null && Filter.canProcess(event, mModuleCore)) {
            Glide.with(mActivity).load(AttachHelper.getSlideUrl(event.src)).error(ResourceHelper.getDrawable(R.drawable.image_error)).into(mSilentSlideView);
            // Passing null clears the old handwriting, because it belongs to the previous slide.
            mSilentSlideView.updateHandwriting(null);
            // A still slide replaces a running video: playback stops and the image is shown again.
            if (!TextUtils.isEmpty(mCurrentVideoId)) {
                //说明有动态视频在播放，停止播放并显示静态图片
                mCurrentVideoId = "";

                mDynamicSlideView.stopPlayback();
                mSilentSlideView.setVisibility(View.VISIBLE);
                mDynamicSlideView.setVisibility(View.GONE);
            }
        }
    }

    //当有文字+图片的经过base64编码过来的时候，只有在这个静态图片显示之后才会接收到这个
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handwriting64Image(Handwriting64MessageEvent event) {
        if (mModuleCore != null && Filter.canProcess(event, mModuleCore)) {
            // Empty data or "none" clears the overlay.
            mSilentSlideView.updateHandwriting(event.image);
        }
    }

    //当有文字+图片没有经过base64编码过来的时候，只有在这个静态图片显示之后才会接收到这个
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handwritingUrlImage(HandwritingUrlMessageEvent event) {
        if (mModuleCore != null && Filter.canProcess(event, mModuleCore)) {
            // Only successful results that carry data update the overlay; other results leave it
            // as it is.
            AppService.getInstance().getHandwritingImageAsync(event.image_api, new AsyncCallbackWrapper<ApiDataResult<Message>>() {
                @Override
                public void onComplete(ApiDataResult<Message> result) {
                    if (result.resultCode == 0 && result.data != null) {
                        mSilentSlideView.updateHandwriting(result.data.image);
                    }
                }
            });
        }
    }

    //当动态视频来的时候
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void slideVideo(SlideVideoMessageEvent event) {
        if (mModuleCore != null && Filter.canProcess(event, mModuleCore)) {
            // Any current video is stopped before the new one starts, so an event with an empty
            // url only stops playback and shows the image.
            if (!TextUtils.isEmpty(mCurrentVideoId)) {
                //说明本身有视频轮询播放,停止当前所有播放，加载新的视频
                mDynamicSlideView.stopPlayback();
                mSilentSlideView.setVisibility(View.VISIBLE);
                mDynamicSlideView.setVisibility(View.GONE);
                mCurrentVideoId = "";
            }

            if (!TextUtils.isEmpty(event.url)) {
                //播放新的视频
                mCurrentVideoId = event.id;
                // The video view is shown at once, but the image is hidden only in onPrepared.
                mDynamicSlideView.setVisibility(View.VISIBLE);
                mDynamicSlideView.setVideoPath(event.url);
                mDynamicSlideView.start();
            }
        }
    }

    //当视频的跳转消息过来的时候
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void slideVideoSeek(SlideVideoSeekMessageEvent event) {
        // Equivalent to a non-null core that Filter.canProcess accepts.
        if (!(mModuleCore == null || !Filter.canProcess(event, mModuleCore))) {
            // A seek applies only when it names the video that is playing now; its position is
            // cast to int milliseconds.
            if (!TextUtils.isEmpty(mCurrentVideoId) && mCurrentVideoId.equals(event.id)) {
                mDynamicSlideView.seekTo((int) event.pos);
            }
        }
    }

    //使用默认图片
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void useDefaultRes(UseSlideDefaultEvent event) {
        // Reached from ReplayModule.sendLastSlide when no earlier slide exists; this reloads the
        // image but does not change which view is visible.
        Glide.with(mActivity).load(AttachHelper.getSlideUrl(mDefaultImage)).error(ResourceHelper.getDrawable(R.drawable.image_error)).into(mSilentSlideView);
    }

    //对外部提供的setScaleType
    public void setScaleType(ImageView.ScaleType scaleType) {
        mSilentSlideView.setScaleType(scaleType);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e("Walker", "dynamic slide onCompletion");
        //播放结束，直接新设置static可见
        mSilentSlideView.setVisibility(View.VISIBLE);
        mDynamicSlideView.setVisibility(View.GONE);
        // Clearing the id makes later seek events for this video do nothing, and destroyModule
        // skips stopPlayback.
        mCurrentVideoId = "";
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("Walker", "dynamic slide onError");
        //发生错误，直接新设置static可见
        mSilentSlideView.setVisibility(View.VISIBLE);
        mDynamicSlideView.setVisibility(View.GONE);
        mCurrentVideoId = "";
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.e("Walker", "dynamic slide onPrepared");
        //播放开始，直接新设置dynamic可见
        mDynamicSlideView.setVisibility(View.VISIBLE);
        // Hidden only once the video is ready, so the image stays on screen while the video loads.
        mSilentSlideView.setVisibility(View.GONE);
    }

    public static int getViewHeight() {
        return 0;
    }
}
