/*
 * Connects an attendance-detail fragment to the views under a given root view. The constructor
 * looks up each required view by id, casts it and stores it in the fragment's field. It also
 * routes clicks on the left and right date icons to the fragment's onClick. unbind() reverses all
 * of this once, clearing the fields and both click listeners, and throws if called a second time.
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

public class AttendanceDetailBaseFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind(); a null here means the bindings are already gone.
   */
  private AttendanceDetailBaseFragment target;

  /**
   * Kept only so unbind() can take the click listener off the left icon; view7f0900e9 plays the
   * same role for the right icon.
   */
  private View view7f0900ea;

  private View view7f0900e9;

  public AttendanceDetailBaseFragment_ViewBinding(final AttendanceDetailBaseFragment target,
      View source) {
    this.target = target;

    View view;
    // The quoted description appears only in the exception message if the id is not found under
    // source.
    view = Utils.findRequiredView(source, R.id.attendance_detail_left, "field 'mIconBtnLeft' and method 'onClick'");
    target.mIconBtnLeft = Utils.castView(view, R.id.attendance_detail_left, "field 'mIconBtnLeft'", IconTextView.class);
    view7f0900ea = view;
    // Both icons forward to the same target.onClick, which receives the clicked view and so has to
    // tell left from right itself; the debouncing listener drops repeat clicks that arrive too
    // quickly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mTextDate = Utils.findRequiredViewAsType(source, R.id.attendance_detail_center, "field 'mTextDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.attendance_detail_date_right, "field 'mIconBtnRight' and method 'onClick'");
    target.mIconBtnRight = Utils.castView(view, R.id.attendance_detail_date_right, "field 'mIconBtnRight'", IconTextView.class);
    view7f0900e9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mTextDateName = Utils.findRequiredViewAsType(source, R.id.detail_item_date, "field 'mTextDateName'", TextView.class);
    target.mTextStartTime = Utils.findRequiredViewAsType(source, R.id.detail_item_start_time, "field 'mTextStartTime'", TextView.class);
    target.mTextEndTime = Utils.findRequiredViewAsType(source, R.id.detail_item_end_time, "field 'mTextEndTime'", TextView.class);
    // Bound as IconTextView, not TextView like the other item fields, so the view with this id
    // must be of that type or the cast fails.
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
    AttendanceDetailBaseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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

    // Each listener is an inner class that holds the fragment, so it is removed here to stop the
    // views from keeping the fragment alive.
    view7f0900ea.setOnClickListener(null);
    view7f0900ea = null;
    view7f0900e9.setOnClickListener(null);
    view7f0900e9 = null;
  }
}
