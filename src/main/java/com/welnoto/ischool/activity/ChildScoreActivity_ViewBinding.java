/*
 * Fills ChildScoreActivity's title bar, score list and empty view from its layout, and clears them
 * on unbind. The one-argument constructor searches the window's decor view. unbind works once; a
 * second call throws IllegalStateException.
 */
package com.welnoto.ischool.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;
import com.hkyc.shouxinteacher.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

/**
 * Binds the title, the score list and its empty view.
 */
public class ChildScoreActivity_ViewBinding implements Unbinder {
  private ChildScoreActivity target;

  public ChildScoreActivity_ViewBinding(ChildScoreActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChildScoreActivity_ViewBinding(ChildScoreActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recycler'", IRecyclerView.class);
    // The empty view's id is taken from the welnoto R class, while the other two ids come from the
    // imported R.
    target.emptyView = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.child_score_emptyView, "field 'emptyView'", ListEmptyView.class);
  }

  @Override
  public void unbind() {
    ChildScoreActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.recycler = null;
    target.emptyView = null;
  }
}
