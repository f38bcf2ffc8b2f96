/*
 * Looks up the fragment's four views by id under the given root view and assigns them to its
 * fields. On unbind it sets those fields back to null, which is why deleteSuccess and checkEmpty
 * check for null views.
 */
package com.welnoto.ischool.mvp.module.learn_bag.record;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hkyc.shouxinteacher.ischool.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.view.ListEmptyView;

public class LearnBagRecordListFragment_ViewBinding implements Unbinder {
  private LearnBagRecordListFragment target;

  @UiThread
  public LearnBagRecordListFragment_ViewBinding(LearnBagRecordListFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has a different type.
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    // tv_category comes from the com.welnoto.ischool R class while the other ids use the imported R,
    // so both must resolve in the same layout.
    target.mTvNums = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.tv_category, "field 'mTvNums'", TextView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    LearnBagRecordListFragment target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the views once bindings are cleared.
    target.mEmptyView = null;
    target.mRecyclerView = null;
    target.mTvNums = null;
    target.mRefreshLayout = null;
  }
}
