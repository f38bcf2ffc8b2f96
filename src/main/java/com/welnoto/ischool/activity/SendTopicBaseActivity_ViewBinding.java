/*
 * Finds the composer's text box, album, camera and video buttons and its video view in a view
 * tree, and assigns them to the target's fields. unbind nulls those fields and can run only once.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.VideoListItemView;

/**
 * Binds the composer's text box, its photo, album and video buttons and the video view; the send
 * screens that extend SendTopicBaseActivity bind through it.
 */
public class SendTopicBaseActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind, so a second unbind finds null and throws.
   */
  private SendTopicBaseActivity target;

  public SendTopicBaseActivity_ViewBinding(SendTopicBaseActivity target) {
    // Searches the whole window, so each id must exist in whatever layout the subclass supplies
    // through getContentViewLayoutID.
    this(target, target.getWindow().getDecorView());
  }

  public SendTopicBaseActivity_ViewBinding(SendTopicBaseActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the string names the
    // field in that error.
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.send_topic_edit, "field 'mEditText'", EditText.class);
    target.mImagePics = Utils.findRequiredViewAsType(source, R.id.send_topic_pics, "field 'mImagePics'", IconTextView.class);
    target.mTakePhoto = Utils.findRequiredViewAsType(source, R.id.send_topic_photo, "field 'mTakePhoto'", IconTextView.class);
    target.mSendTopicVideo = Utils.findRequiredViewAsType(source, R.id.send_topic_video, "field 'mSendTopicVideo'", IconTextView.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.send_topic_videoView, "field 'mVideoView'", VideoListItemView.class);
  }

  @Override
  public void unbind() {
    SendTopicBaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the fields are cleared, because this binding attaches no listeners.
    target.mEditText = null;
    target.mImagePics = null;
    target.mTakePhoto = null;
    target.mSendTopicVideo = null;
    target.mVideoView = null;
  }
}
