/*
 * Looks up the title bar, empty-state view and list of the recognition info screen and assigns
 * them to the activity's fields. unbind nulls those fields. The activity's other setup reads these
 * fields, so binding must happen before it.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release.info;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

public class RecognitionInfoActivity_ViewBinding implements Unbinder {
  private RecognitionInfoActivity target;

  public RecognitionInfoActivity_ViewBinding(RecognitionInfoActivity target) {
    // Searches ids within the window's decor view, that is the activity's full view tree.
    this(target, target.getWindow().getDecorView());
  }

  public RecognitionInfoActivity_ViewBinding(RecognitionInfoActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a TitleView.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
    // These two ids come from the com.hkyc.shouxinteacher.ischool R class, matching the activity's
    // @BindView annotations. titleView comes from the com.welnoto.ischool R class.
    target.mEmptyView = Utils.findRequiredViewAsType(source, com.hkyc.shouxinteacher.ischool.R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.hkyc.shouxinteacher.ischool.R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RecognitionInfoActivity target = this.target;
    // A second unbind call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mEmptyView = null;
    target.mRecyclerView = null;
  }
}
