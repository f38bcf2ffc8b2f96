/*
 * Looks up the comment-screen views of a CircleDetailActivity by id, stores them in its fields,
 * and wires three of them to activity methods through debounced click listeners; unbind undoes
 * both. The one-argument constructor searches the window's decor view, and the two-argument one
 * searches any given root. Each required lookup throws an exception naming the field when the id
 * is absent or the view has the wrong type. The three clickable views are also kept in this
 * class's own fields, so unbind can remove their listeners after the activity's fields are nulled.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

/**
 * Binds the topic detail's title, comment list and comment bar; send, comment and image chooser
 * are click targets too.
 */
public class CircleDetailActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It is set to null by unbind, which is how a second unbind is detected.
   */
  private CircleDetailActivity target;

  /**
   * Raw view references, kept only so unbind can take the click listeners off again.
   */
  private View mBtnSendView;
  private View mCommentView;
  private View mImageChooserView;

  public CircleDetailActivity_ViewBinding(CircleDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CircleDetailActivity_ViewBinding(final CircleDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.circle_detail_title, "field 'mTitleView'", TitleView.class);
    // Looked up once as a plain View and then cast, so the same object carries both the field and
    // the click listener. The description names both uses, so a missing id reports each of them.
    view = Utils.findRequiredView(source, R.id.circle_detail_btn_send, "field 'mBtnSendComment' and method 'sendComment'");
    target.mBtnSendComment = Utils.castView(view, R.id.circle_detail_btn_send, "field 'mBtnSendComment'", Button.class);
    mBtnSendView = view;
    // The debouncing listener keeps a quick double tap from calling sendComment twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.sendComment();
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.circle_detail_recycler, "field 'mRecyclerView'", IRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.circle_detail_comment, "field 'mTextComment' and method 'editComment'");
    target.mTextComment = Utils.castView(view, R.id.circle_detail_comment, "field 'mTextComment'", TextView.class);
    mCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.editComment();
      }
    });
    target.mEtCommentFull = Utils.findRequiredViewAsType(source, R.id.circle_detail_comment_full, "field 'mEtCommentFull'", EditText.class);
    view = Utils.findRequiredView(source, R.id.image_chooser, "field 'mItvImageChooser' and method 'chooseImage'");
    target.mItvImageChooser = Utils.castView(view, R.id.image_chooser, "field 'mItvImageChooser'", IconTextView.class);
    mImageChooserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.chooseImage();
      }
    });
    target.mBGAPhotos = Utils.findRequiredViewAsType(source, R.id.send_comment_photos, "field 'mBGAPhotos'", BGASortableNinePhotoLayout.class);
    target.mRlAttachLayout = Utils.findRequiredViewAsType(source, R.id.attach_layout, "field 'mRlAttachLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CircleDetailActivity target = this.target;
    // This check runs before anything is cleared, so a repeated unbind throws instead of reaching
    // the already-nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mBtnSendComment = null;
    target.mRecyclerView = null;
    target.mTextComment = null;
    target.mEtCommentFull = null;
    target.mItvImageChooser = null;
    target.mBGAPhotos = null;
    target.mRlAttachLayout = null;

    // Each listener captures target, so clearing it drops the views' reference to the activity.
    mBtnSendView.setOnClickListener(null);
    mBtnSendView = null;
    mCommentView.setOnClickListener(null);
    mCommentView = null;
    mImageChooserView.setOnClickListener(null);
    mImageChooserView = null;
  }
}
