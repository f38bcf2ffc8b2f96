/*
 * Looks up the video view, the loading panel and the loading text of PlayLiveVideoActivity by id,
 * assigns them to its fields, and clears them on unbind. The one-argument constructor searches
 * from the activity window's decor view.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

public class PlayLiveVideoActivity_ViewBinding implements Unbinder {
  private PlayLiveVideoActivity target;

  public PlayLiveVideoActivity_ViewBinding(PlayLiveVideoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PlayLiveVideoActivity_ViewBinding(PlayLiveVideoActivity target, View source) {
    this.target = target;

    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", IjkVideoView.class);
    target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'mLoadingLayout'", LinearLayout.class);
    target.mTvLoading = Utils.findRequiredViewAsType(source, R.id.loading_text, "field 'mTvLoading'", TextView.class);
  }

  @Override
  public void unbind() {
    PlayLiveVideoActivity target = this.target;
    // A second unbind throws, because the first one drops the target before nulling the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
    target.mLoadingLayout = null;
    target.mTvLoading = null;
  }
}
