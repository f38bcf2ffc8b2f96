/*
 * Finds the activity's title view by id and assigns it to the activity's field, then clears that
 * field again on unbind.
 */
package com.welnoto.ischool.mvp.module.learn_bag.record;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class LearnBagRecordListActivity_ViewBinding implements Unbinder {
  private LearnBagRecordListActivity target;

  @UiThread
  public LearnBagRecordListActivity_ViewBinding(LearnBagRecordListActivity target) {
    // Without an explicit view, the lookups run against the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LearnBagRecordListActivity_ViewBinding(LearnBagRecordListActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not a TitleView.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
  }

  @Override
  public void unbind() {
    LearnBagRecordListActivity target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
  }
}
