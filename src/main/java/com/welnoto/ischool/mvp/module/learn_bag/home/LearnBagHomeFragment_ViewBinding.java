/*
 * Fills the fragment's three view fields from the inflated layout and clears them again on unbind.
 * Each lookup is required, so a layout missing one of the ids fails at bind time with an error
 * naming the field.
 */
package com.welnoto.ischool.mvp.module.learn_bag.home;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hkyc.shouxinteacher.ischool.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.view.ListEmptyView;

public class LearnBagHomeFragment_ViewBinding implements Unbinder {
  private LearnBagHomeFragment target;

  public LearnBagHomeFragment_ViewBinding(LearnBagHomeFragment target, View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    LearnBagHomeFragment target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
  }
}
