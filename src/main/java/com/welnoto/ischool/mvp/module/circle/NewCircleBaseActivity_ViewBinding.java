/*
 * Binds the circle activity's title, empty-state view, list and refresh layout from a root view
 * into its fields, and unbind() releases them once.
 */
package com.welnoto.ischool.mvp.module.circle;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

public class NewCircleBaseActivity_ViewBinding implements Unbinder {
  private NewCircleBaseActivity target;

  public NewCircleBaseActivity_ViewBinding(NewCircleBaseActivity target) {
    // Defaults the root to the window's decor view, which holds the content only after the layout
    // has been set.
    this(target, target.getWindow().getDecorView());
  }

  public NewCircleBaseActivity_ViewBinding(NewCircleBaseActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
    // These three ids come from a different R class than the title view's id, so the lookup
    // depends on that class's constants matching ids present in this layout.
    target.mEmptyView = Utils.findRequiredViewAsType(source, com.hkyc.shouxinteacher.ischool.R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.hkyc.shouxinteacher.ischool.R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, com.hkyc.shouxinteacher.ischool.R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    NewCircleBaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mEmptyView = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
  }
}
