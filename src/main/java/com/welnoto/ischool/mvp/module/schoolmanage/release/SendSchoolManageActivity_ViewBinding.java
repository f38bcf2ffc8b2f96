/*
 * Binds the send screen's views to the activity's fields and routes clicks on three of them to the
 * activity's onViewClicked. The constructor looks up each view by id and stores the views that
 * carry click listeners. unbind later clears those fields and listeners; it must run at most once.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

public class SendSchoolManageActivity_ViewBinding implements Unbinder {
  private SendSchoolManageActivity target;

  /**
   * Kept only so unbind can remove the listener it set on this view.
   */
  private View sendPhotoView;

  private View layoutPersonClickView;

  private View layoutHonorClickView;

  /**
   * Uses the window's decor view as the root, so every id is searched in the activity's whole view
   * tree.
   */
  public SendSchoolManageActivity_ViewBinding(SendSchoolManageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SendSchoolManageActivity_ViewBinding(final SendSchoolManageActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not of the given class; the
    // quoted text names the field in that error.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'mEditText'", EditText.class);
    target.mTvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'mTvNum'", TextView.class);
    target.mPhotoLayout = Utils.findRequiredViewAsType(source, R.id.photoLayout, "field 'mPhotoLayout'", BGASortableNinePhotoLayout.class);
    target.mTvHonorContent = Utils.findRequiredViewAsType(source, R.id.tv_honor_content, "field 'mTvHonorContent'", TextView.class);
    target.mSendHonorArrow = Utils.findRequiredViewAsType(source, R.id.send_honor_arrow, "field 'mSendHonorArrow'", IconTextView.class);
    target.mIvHonorIcon = Utils.findRequiredViewAsType(source, R.id.iv_honor_icon, "field 'mIvHonorIcon'", ImageView.class);
    // Looked up as a plain View first because the same view gets both a field and a click
    // listener.
    view = Utils.findRequiredView(source, R.id.tv_send_photo, "field 'mTvSendPhoto' and method 'onViewClicked'");
    target.mTvSendPhoto = Utils.castView(view, R.id.tv_send_photo, "field 'mTvSendPhoto'", IconTextView.class);
    sendPhotoView = view;
    // ButterKnife's debouncing listener ignores further clicks until the current one has been
    // dispatched, so a double tap yields one onViewClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvPerson = Utils.findRequiredViewAsType(source, R.id.tv_person, "field 'mTvPerson'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_person, "field 'mLayoutPerson' and method 'onViewClicked'");
    target.mLayoutPerson = Utils.castView(view, R.id.layout_person, "field 'mLayoutPerson'", LinearLayout.class);
    layoutPersonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This layout gets a click listener but no field on the activity.
    view = Utils.findRequiredView(source, R.id.layout_honor, "method 'onViewClicked'");
    layoutHonorClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SendSchoolManageActivity target = this.target;
    // A second unbind call fails here instead of clearing already cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mEditText = null;
    target.mTvNum = null;
    target.mPhotoLayout = null;
    target.mTvHonorContent = null;
    target.mSendHonorArrow = null;
    target.mIvHonorIcon = null;
    target.mTvSendPhoto = null;
    target.mTvPerson = null;
    target.mLayoutPerson = null;

    // Listeners are removed so the views no longer hold a reference to the activity after unbind.
    sendPhotoView.setOnClickListener(null);
    sendPhotoView = null;
    layoutPersonClickView.setOnClickListener(null);
    layoutPersonClickView = null;
    layoutHonorClickView.setOnClickListener(null);
    layoutHonorClickView = null;
  }
}
