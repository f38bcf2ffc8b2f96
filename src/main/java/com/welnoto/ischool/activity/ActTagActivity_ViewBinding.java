/*
 * Binds ActTagActivity's title bar and XRecyclerView by id from a source view into the activity's
 * fields, and clears them in unbind. No listeners are attached, so unbind only nulls the two
 * fields and forgets the target.
 */
package com.welnoto.ischool.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class ActTagActivity_ViewBinding implements Unbinder {
    private ActTagActivity target;

    public ActTagActivity_ViewBinding(ActTagActivity target) {
        // The window's decor view is the source, so the lookups search the whole activity layout.
        this(target, target.getWindow().getDecorView());
    }

    public ActTagActivity_ViewBinding(ActTagActivity target, View source) {
        this.target = target;

        // Each lookup must find its view and cast it to the given type; the description string
        // names the field in the error when it fails.
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.act_title, "field 'mTitleView'", TitleView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.act_recycler, "field 'mRecyclerView'", XRecyclerView.class);
    }

    @Override
    public void unbind() {
        ActTagActivity target = this.target;
        // target is cleared straight after this check, so a second unbind call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mRecyclerView = null;
    }
}
