/*
 * Binds ChildInfoActivity's titleBar and recyclerView to the views with matching ids under a root
 * view, which is the window's decor view when none is given. ButterKnife's findRequiredViewAsType
 * throws if either view is missing or of another type, and unbind clears both fields.
 */
package com.welnoto.ischool.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hkyc.shouxinteacher.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class ChildInfoActivity_ViewBinding implements Unbinder {
  private ChildInfoActivity target;

  public ChildInfoActivity_ViewBinding(ChildInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChildInfoActivity_ViewBinding(ChildInfoActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ChildInfoActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.recyclerView = null;
  }
}
