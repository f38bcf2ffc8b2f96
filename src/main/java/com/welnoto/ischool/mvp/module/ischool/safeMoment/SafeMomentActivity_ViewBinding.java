/*
 * Links SafeMomentActivity's title and content fields to the views with matching ids under a
 * source view. By default the source is the window's decor view, and unbind clears both fields
 * again.
 */
package com.welnoto.ischool.mvp.module.ischool.safeMoment;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class SafeMomentActivity_ViewBinding implements Unbinder {
  private SafeMomentActivity target;

  public SafeMomentActivity_ViewBinding(SafeMomentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SafeMomentActivity_ViewBinding(SafeMomentActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view has another type, and the
    // quoted field name is used in that error.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.safe_moment_title, "field 'mTitleView'", TitleView.class);
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.safe_moment_content, "field 'mFrameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    SafeMomentActivity target = this.target;
    // Because target is nulled on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mFrameLayout = null;
  }
}
