/*
 * Binds SelectGroupListActivity's title view and recycler view fields to views found in its
 * layout, and sets both fields back to null on unbind.
 */
package com.welnoto.ischool.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class SelectGroupListActivity_ViewBinding implements Unbinder {
  private SelectGroupListActivity target;

  public SelectGroupListActivity_ViewBinding(SelectGroupListActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SelectGroupListActivity_ViewBinding(SelectGroupListActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the view is missing or has another type, naming the field
    // in its message.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.select_group_title, "field 'mTitleView'", TitleView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.hkyc.shouxinteacher.ischool.R.id.group_list_recycler, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SelectGroupListActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mRecyclerView = null;
  }
}
