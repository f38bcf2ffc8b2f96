/*
 * Binds the three views that OldScoreDetailsActivity declares with @BindView to their ids, and
 * clears them again on unbind. The one-argument constructor looks them up under the activity
 * window's decor view. Each lookup is required and cast to the field's class.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hkyc.shouxinteacher.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class OldScoreDetailsActivity_ViewBinding implements Unbinder {
  private OldScoreDetailsActivity target;

  public OldScoreDetailsActivity_ViewBinding(OldScoreDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OldScoreDetailsActivity_ViewBinding(OldScoreDetailsActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.tvScoreTitle = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.tv_score_title, "field 'tvScoreTitle'", TextView.class);
    target.scoreDetailsRecycler = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.score_details_recycler, "field 'scoreDetailsRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    OldScoreDetailsActivity target = this.target;
    // unbind works only once: it drops the target and then nulls the view fields, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.tvScoreTitle = null;
    target.scoreDetailsRecycler = null;
  }
}
