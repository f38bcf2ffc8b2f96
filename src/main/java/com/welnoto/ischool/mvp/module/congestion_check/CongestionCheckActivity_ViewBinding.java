/*
 * Looks up the activity's four views in a root view and stores them in its fields, then clears
 * those fields again on unbind. A missing view or a view of the wrong type makes
 * findRequiredViewAsType fail with the field name in its message. The one-argument constructor
 * searches the whole window by starting from the decor view.
 */
package com.welnoto.ischool.mvp.module.congestion_check;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

public class CongestionCheckActivity_ViewBinding implements Unbinder {
  private CongestionCheckActivity target;

  public CongestionCheckActivity_ViewBinding(CongestionCheckActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CongestionCheckActivity_ViewBinding(CongestionCheckActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, com.hkyc.shouxinteacher.ischool.R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.hkyc.shouxinteacher.ischool.R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, com.hkyc.shouxinteacher.ischool.R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    CongestionCheckActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first keeps this binder from holding the activity after unbinding.
    this.target = null;

    target.mTitleView = null;
    target.mEmptyView = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
  }
}
