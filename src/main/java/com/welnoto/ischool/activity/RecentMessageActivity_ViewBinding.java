/*
 * Looks up RecentMessageActivity's title view and content frame by id, in the window's decor view
 * unless another source view is given, and stores them in its fields. unbind nulls both fields and
 * clears the stored target, so calling it a second time throws IllegalStateException. Both ids
 * must exist in the layout with the expected types, or binding fails at construction.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class RecentMessageActivity_ViewBinding implements Unbinder {
    private RecentMessageActivity target;

    public RecentMessageActivity_ViewBinding(RecentMessageActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public RecentMessageActivity_ViewBinding(RecentMessageActivity target, View source) {
        this.target = target;

        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.message_title, "field 'mTitleView'", TitleView.class);
        target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.message_content, "field 'mFrameLayout'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        RecentMessageActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mFrameLayout = null;
    }
}
