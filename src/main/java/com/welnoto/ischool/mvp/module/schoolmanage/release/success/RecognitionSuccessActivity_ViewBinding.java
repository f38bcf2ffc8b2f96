/*
 * Finds the four views that RecognitionSuccessActivity marks with @BindView and assigns them to
 * its fields, then clears them again on unbind. The one-argument constructor searches the
 * activity's decor view, and the two-argument one searches any given root.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release.success;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

public class RecognitionSuccessActivity_ViewBinding implements Unbinder {
  private RecognitionSuccessActivity target;

  public RecognitionSuccessActivity_ViewBinding(RecognitionSuccessActivity target) {
    // Uses the whole window as the search root, so every bound id must be somewhere in the
    // activity's view tree.
    this(target, target.getWindow().getDecorView());
  }

  public RecognitionSuccessActivity_ViewBinding(RecognitionSuccessActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type, naming the
    // field in the message.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.hkyc.shouxinteacher.ischool.R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, com.hkyc.shouxinteacher.ischool.R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, com.hkyc.shouxinteacher.ischool.R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
  }

  @Override
  public void unbind() {
    RecognitionSuccessActivity target = this.target;
    // A second unbind throws, because the target is set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mEmptyView = null;
  }
}
