/*
 * Binds the five annotated view fields of NewSendTopicBaseActivity by id from a root view, and
 * nulls them again on unbind.
 */
package com.welnoto.ischool.mvp.module.sendTopic;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.VideoListItemView;

public class NewSendTopicBaseActivity_ViewBinding implements Unbinder {
  private NewSendTopicBaseActivity target;

  public NewSendTopicBaseActivity_ViewBinding(NewSendTopicBaseActivity target) {
    // The window decor view is used as the root, so lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public NewSendTopicBaseActivity_ViewBinding(NewSendTopicBaseActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type, so the layout must
    // contain all five ids.
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.send_topic_edit, "field 'mEditText'", EditText.class);
    target.mSendTopicVideo = Utils.findRequiredViewAsType(source, R.id.send_topic_video, "field 'mSendTopicVideo'", IconTextView.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.send_topic_videoView, "field 'mVideoView'", VideoListItemView.class);
    target.mImagePics = Utils.findRequiredViewAsType(source, R.id.send_topic_pics, "field 'mImagePics'", IconTextView.class);
    target.mTakePhoto = Utils.findRequiredViewAsType(source, R.id.send_topic_photo, "field 'mTakePhoto'", IconTextView.class);
  }

  @Override
  public void unbind() {
    NewSendTopicBaseActivity target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;
    target.mSendTopicVideo = null;
    target.mVideoView = null;
    target.mImagePics = null;
    target.mTakePhoto = null;
  }
}
