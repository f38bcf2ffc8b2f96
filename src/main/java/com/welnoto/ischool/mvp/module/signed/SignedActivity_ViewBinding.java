/*
 * Looks up the sign-in screen's four views by id under a root view and stores them in the
 * activity's fields. A lookup fails with a message naming the field when a view is missing or of
 * another type. unbind nulls the same fields and may run only once.
 */
package com.welnoto.ischool.mvp.module.signed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

/**
 * Binds the sign-in screen's title, list, refresh layout and empty view.
 */
public class SignedActivity_ViewBinding implements Unbinder {
  private SignedActivity target;

  public SignedActivity_ViewBinding(SignedActivity target) {
    // The window's decor view is the root, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  public SignedActivity_ViewBinding(SignedActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
  }

  @Override
  public void unbind() {
    SignedActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding lets go of the activity before clearing its fields.
    this.target = null;

    target.mTitleView = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mEmptyView = null;
  }
}
