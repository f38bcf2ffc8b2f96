/*
 * Plays the video at the "url" command argument full screen with IjkVideoView, keeping a loading
 * panel visible until the player is prepared. beforeInit loads the native player libraries and
 * begins profiling; init attaches the listeners and starts playback; onDestroy stops and releases
 * the view and ends profiling. The activity finishes when the URL is empty or when playback
 * completes. On failure it shows an error text, and it resizes the video when the orientation
 * changes.
 */
package com.welnoto.ischool.activity;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 播放视频
 */
public class PlayLiveVideoActivity extends ActivityBase implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnInfoListener {

    @BindView(R.id.video_view)
    IjkVideoView mVideoView;
    @BindView(R.id.loading_layout)
    LinearLayout mLoadingLayout;
    @BindView(R.id.loading_text)
    TextView mTvLoading;
    /**
     * Stays empty when no argument or no url is given, and init treats that as an invalid address.
     */
    private String mUrl = "";

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_play_live_video;
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        CommandArgument argument = (CommandArgument) getIntent().getSerializableExtra("command_argument");

        if (argument != null) {
            mUrl = argument.getArg("url", "");
        }

        if (TextUtils.isEmpty(mUrl)) {
            ToastyUtil.showInfo("无效的播放地址");
            finish();
            // The return is needed because finish only schedules closing; without it, the player
            // would be set up with an empty URI.
            return;
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The activity itself is every listener, so the overrides below receive the player
        // callbacks.
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnInfoListener(this);

        // The panel stays visible until onPrepared hides it; after an error it stays up showing
        // the error text.
        mLoadingLayout.setVisibility(View.VISIBLE);
        mVideoView.setVideoURI(Uri.parse(mUrl));
        mVideoView.start();
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // Loads the player's native libraries, passing null for the library loader, and begins
        // native profiling, which onDestroy ends.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape stretches the view to the full screen size; any other orientation goes back to
        // the centered portrait layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout();
        } else {
            setPortrait();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped, then the player is released with true, and only after that is
        // profiling ended.
        mVideoView.stopPlayback();
        mVideoView.release(true);
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
        // Returns false for every info event, so none is marked as handled here.
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        // Reaching the end of the video closes the screen.
        finish();
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        mTvLoading.setText(ResourceHelper.getString(R.string.play_error));
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        mLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * 横屏样式
     */
    private void setLandscapeLayout() {
        if (mVideoView != null) {
            int width = ScreenUtil.getScreenWidth(this);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
            // Passing 0 clears the top, below and bottom-align rules; the view is pinned to the
            // parent's bottom and sized to the full screen width and height.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.BELOW, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            layoutParams.width = width;
            layoutParams.height = ScreenUtil.getScreenHeight(this);
            mVideoView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 竖屏样式
     */
    private void setPortrait() {
        if (mVideoView != null) {
            int width = ScreenUtil.getScreenWidth(this);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
            // Removes the landscape bottom pin and centers the view at full width, with its height
            // wrapped to its content.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.width = width;
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            mVideoView.setLayoutParams(layoutParams);
        }
    }
}
