/*
 * Binds four views of HonorLegacyActivity to its fields by id and clears them on unbind. Each
 * lookup fails if the id is missing or the view has another type. No click listeners are set, so
 * unbind only has to null the fields.
 */
package com.welnoto.ischool.mvp.module.honor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.NewTitleView;

/**
 * Binds the legacy honor screen's title, list, refresh layout and empty view.
 */
public class HonorLegacyActivity_ViewBinding implements Unbinder {
  private HonorLegacyActivity target;

  public HonorLegacyActivity_ViewBinding(HonorLegacyActivity target) {
    // Uses the window's decor view as root, so each id is searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public HonorLegacyActivity_ViewBinding(HonorLegacyActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", NewTitleView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
  }

  @Override
  public void unbind() {
    HonorLegacyActivity target = this.target;
    // A second unbind throws; target is cleared first so this guard catches every later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mEmptyView = null;
  }
}
