/*
 * Wires BindCardMidActivity's annotated fields and click handler to views in its layout. The
 * constructor looks each view up by id, assigns it to the activity's field, and attaches a
 * debouncing click listener to the start button that calls onViewClicked. unbind reverses this and
 * can run only once.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class BindCardMidActivity_ViewBinding implements Unbinder {
    private BindCardMidActivity target;

    private View btnStart;

    public BindCardMidActivity_ViewBinding(BindCardMidActivity target) {
        // Uses the window's decor view as the root to search, so every view in the content layout
        // is reachable.
        this(target, target.getWindow().getDecorView());
    }

    public BindCardMidActivity_ViewBinding(final BindCardMidActivity target, View source) {
        this.target = target;

        View view;
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
        target.mTvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'mTvText'", TextView.class);
        // A required lookup fails with an exception naming the method if the layout lacks this id.
        view = Utils.findRequiredView(source, R.id.btn_start, "method 'onViewClicked'");
        btnStart = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        BindCardMidActivity target = this.target;
        // A second unbind call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mTvText = null;

        // Removing the listener drops its reference to the activity.
        btnStart.setOnClickListener(null);
        btnStart = null;
    }
}
