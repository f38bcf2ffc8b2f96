/*
 * Looks up the attendance record page's views in its layout, assigns them to the activity's
 * fields, and routes clicks on both date arrows to the activity's onClick. unbind must be called
 * only once. It clears every field and removes the arrow listeners, so the views stop holding a
 * reference to the activity.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;

/**
 * Binds the title, date bar, header row, list and empty-state views of the attendance record page
 * (written by hand in Butter Knife's form). Both date arrows go to target.onClick.
 */
public class AttendanceDetailBaseActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private AttendanceDetailBaseActivity target;

  /**
   * The arrow views are kept only so that unbind can remove their listeners.
   */
  private View viewLeft;

  private View viewRight;

  public AttendanceDetailBaseActivity_ViewBinding(AttendanceDetailBaseActivity target) {
    // Uses the window's decor view as the root, so every id is searched for in the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public AttendanceDetailBaseActivity_ViewBinding(final AttendanceDetailBaseActivity target, View source) {
    this.target = target;

    View view;
    // Butter Knife's findRequiredViewAsType throws if the id is missing or the view is of another
    // type; the quoted text names the field in that message.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.attendance_detail_title, "field 'mTitleView'", TitleView.class);
    // The left arrow is both assigned to a field and given a click handler, which is why it is
    // looked up as a plain View first.
    view = Utils.findRequiredView(source, R.id.attendance_detail_left, "field 'mIconBtnLeft' and method 'onClick'");
    target.mIconBtnLeft = Utils.castView(view, R.id.attendance_detail_left, "field 'mIconBtnLeft'", IconTextView.class);
    viewLeft = view;
    // Butter Knife's DebouncingOnClickListener drops clicks that come before its posted reset
    // runs, so a double tap moves the date only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The clicked view is passed on so that onClick can tell the arrows apart by id.
        target.onClick(clickedView);
      }
    });
    target.mTextDate = Utils.findRequiredViewAsType(source, R.id.attendance_detail_center, "field 'mTextDate'", TextView.class);
    // The right arrow gets the same handling as the left one; onClick treats every id except the
    // left arrow as the right arrow.
    view = Utils.findRequiredView(source, R.id.attendance_detail_date_right, "field 'mIconBtnRight' and method 'onClick'");
    target.mIconBtnRight = Utils.castView(view, R.id.attendance_detail_date_right, "field 'mIconBtnRight'", IconTextView.class);
    viewRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // These header-row and list views are only assigned, with no listeners attached.
    target.mTextDateName = Utils.findRequiredViewAsType(source, R.id.detail_item_date, "field 'mTextDateName'", TextView.class);
    target.mTextStartTime = Utils.findRequiredViewAsType(source, R.id.detail_item_start_time, "field 'mTextStartTime'", TextView.class);
    target.mTextEndTime = Utils.findRequiredViewAsType(source, R.id.detail_item_end_time, "field 'mTextEndTime'", TextView.class);
    target.mTextRemark = Utils.findRequiredViewAsType(source, R.id.detail_item_remark, "field 'mTextRemark'", IconTextView.class);
    target.mDetailItem = Utils.findRequiredViewAsType(source, R.id.detail_item, "field 'mDetailItem'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.attendance_detail_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.attendance_detail_swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mNoContentImg = Utils.findRequiredViewAsType(source, R.id.attendance_detail_no_content_img, "field 'mNoContentImg'", ImageView.class);
    target.mNoContentText = Utils.findRequiredViewAsType(source, R.id.attendance_detail_no_content_text, "field 'mNoContentText'", TextView.class);
    target.mNoContentLayout = Utils.findRequiredViewAsType(source, R.id.attendance_detail_no_content_layout, "field 'mNoContentLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AttendanceDetailBaseActivity target = this.target;
    // Calling unbind a second time is an error because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mIconBtnLeft = null;
    target.mTextDate = null;
    target.mIconBtnRight = null;
    target.mTextDateName = null;
    target.mTextStartTime = null;
    target.mTextEndTime = null;
    target.mTextRemark = null;
    target.mDetailItem = null;
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.mNoContentImg = null;
    target.mNoContentText = null;
    target.mNoContentLayout = null;

    // Removing the listeners frees the anonymous handlers, which hold a reference to target.
    viewLeft.setOnClickListener(null);
    viewLeft = null;
    viewRight.setOnClickListener(null);
    viewRight = null;
  }
}
