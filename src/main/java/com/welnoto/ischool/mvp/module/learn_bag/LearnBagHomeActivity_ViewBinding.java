/*
 * Links LearnBagHomeActivity's title view and category layout to the views with matching ids under
 * a source view. By default the source is the window's decor view, and unbind clears both fields
 * again.
 */
package com.welnoto.ischool.mvp.module.learn_bag;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class LearnBagHomeActivity_ViewBinding implements Unbinder {
  private LearnBagHomeActivity target;

  public LearnBagHomeActivity_ViewBinding(LearnBagHomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LearnBagHomeActivity_ViewBinding(LearnBagHomeActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view has another type, and the
    // quoted field name is used in that error.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
    target.mLayoutCategory = Utils.findRequiredViewAsType(source, R.id.category_layout, "field 'mLayoutCategory'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    LearnBagHomeActivity target = this.target;
    // Because target is nulled on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mLayoutCategory = null;
  }
}
