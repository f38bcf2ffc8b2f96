/*
 * Looks up the root layout and scroll view of InteractiveClassActivityForTV by id, stores them in
 * its fields, and nulls both on unbind. The one-argument constructor searches the window's decor
 * view. Each lookup throws an exception naming the field when its id is missing or the view has
 * the wrong type.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;

/**
 * Binds the module container and its scroll view of InteractiveClassActivityForTV, and clears them again on unbind.
 */
public class InteractiveClassActivityForTV_ViewBinding implements Unbinder {
  private InteractiveClassActivityForTV target;

  public InteractiveClassActivityForTV_ViewBinding(InteractiveClassActivityForTV target) {
    this(target, target.getWindow().getDecorView());
  }

  public InteractiveClassActivityForTV_ViewBinding(InteractiveClassActivityForTV target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", RelativeLayout.class);
    // The scroll view id is taken from a different generated R class than the root view's id.
    target.mScrollView = Utils.findRequiredViewAsType(source, com.hkyc.shouxinteacher.ischool.R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    InteractiveClassActivityForTV target = this.target;
    // target doubles as the bound flag: null means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mScrollView = null;
  }
}
