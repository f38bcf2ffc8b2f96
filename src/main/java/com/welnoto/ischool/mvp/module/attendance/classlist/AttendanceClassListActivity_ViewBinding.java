/*
 * Looks up three required views by id inside a source view and assigns them to an
 * AttendanceClassListActivity's title, recycler and swipe-refresh fields. The one-argument
 * constructor uses the activity's window decor view as the source. unbind nulls those fields again
 * and is allowed only once.
 */
package com.welnoto.ischool.mvp.module.attendance.classlist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class AttendanceClassListActivity_ViewBinding implements Unbinder {
  private AttendanceClassListActivity target;

  public AttendanceClassListActivity_ViewBinding(AttendanceClassListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AttendanceClassListActivity_ViewBinding(AttendanceClassListActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.class_list_title, "field 'mTitleView'", TitleView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.class_list_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.class_list_swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    AttendanceClassListActivity target = this.target;
    // A second unbind finds target already cleared and throws instead of silently nulling fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
  }
}
