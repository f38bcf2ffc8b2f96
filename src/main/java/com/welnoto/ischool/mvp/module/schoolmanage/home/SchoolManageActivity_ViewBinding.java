/*
 * Butter Knife-style binder for the activity's views. The constructor looks up the title, list,
 * refresh layout and empty views by id under the given root and assigns them to the activity's
 * fields; findRequiredViewAsType fails if a view is missing or has the wrong type. unbind sets
 * those fields back to null and may run only once.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.home;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

public class SchoolManageActivity_ViewBinding implements Unbinder {
  private SchoolManageActivity target;

  public SchoolManageActivity_ViewBinding(SchoolManageActivity target) {
    // By default the root is the window's decor view, so the activity's content layout must
    // already be set when binding happens.
    this(target, target.getWindow().getDecorView());
  }

  public SchoolManageActivity_ViewBinding(SchoolManageActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.hkyc.shouxinteacher.ischool.R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, com.hkyc.shouxinteacher.ischool.R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, com.hkyc.shouxinteacher.ischool.R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
  }

  @Override
  public void unbind() {
    SchoolManageActivity target = this.target;
    // The first unbind clears target, so a second call throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mEmptyView = null;
  }
}
