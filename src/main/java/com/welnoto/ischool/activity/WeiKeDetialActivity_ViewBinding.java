/*
 * Looks up five views by id under a root view, stores each in a field of the given activity, and
 * sets those fields back to null when unbind runs. The one-argument constructor uses the activity
 * window's decor view as the root, so the activity's content view must be set before binding. Each
 * lookup uses ButterKnife's findRequiredViewAsType, which fails at bind time if the id is missing
 * or the view has a different type.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;
import com.hkyc.shouxinteacher.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class WeiKeDetialActivity_ViewBinding implements Unbinder {
  private WeiKeDetialActivity target;

  public WeiKeDetialActivity_ViewBinding(WeiKeDetialActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WeiKeDetialActivity_ViewBinding(WeiKeDetialActivity target, View source) {
    this.target = target;

    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'mTitleBar'", TitleView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.course_detail_recycler, "field 'mRecyclerView'", IRecyclerView.class);
    target.mBottomLayout = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.praised, "field 'mBottomLayout'", LinearLayout.class);
    target.mEtComment = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.commentText, "field 'mEtComment'", EditText.class);
    target.mIvRedHeart = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.redHeart, "field 'mIvRedHeart'", ImageView.class);
  }

  @Override
  public void unbind() {
    WeiKeDetialActivity target = this.target;
    // Unbinding is allowed once: the target reference is nulled just below, so a second call
    // reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.mRecyclerView = null;
    target.mBottomLayout = null;
    target.mEtComment = null;
    target.mIvRedHeart = null;
  }
}
