/*
 * Binds the four view fields of a MeMenuAdapter row holder by resource id through ButterKnife's
 * required-view lookups, which fail if a view is missing or has the wrong type. unbind clears
 * those fields and the target again.
 */
package com.welnoto.ischool.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;

public class MeMenuAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MeMenuAdapter.ViewHolder target;

  public MeMenuAdapter$ViewHolder_ViewBinding(MeMenuAdapter.ViewHolder target, View source) {
    this.target = target;

    // The divider is kept as a plain View, so no type check is requested for it.
    target.mDivider = Utils.findRequiredView(source, R.id.divider_view, "field 'mDivider'");
    target.mLlItem = Utils.findRequiredViewAsType(source, R.id.menu_item, "field 'mLlItem'", LinearLayout.class);
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.menu_icon, "field 'mIvIcon'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.menu_title, "field 'mTvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    MeMenuAdapter.ViewHolder target = this.target;
    // Because the target is nulled below, calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDivider = null;
    target.mLlItem = null;
    target.mIvIcon = null;
    target.mTvTitle = null;
  }
}
