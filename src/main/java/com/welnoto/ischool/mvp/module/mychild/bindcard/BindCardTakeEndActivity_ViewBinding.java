/*
 * Wires BindCardTakeEndActivity's image field and its shared click handler to views in the layout.
 * The constructor finds the image view and both buttons by id. Each button gets its own debouncing
 * listener, and each listener passes the clicked view to onViewClicked, which tells them apart by
 * id. unbind clears the field, removes both listeners and forbids a second call.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;

public class BindCardTakeEndActivity_ViewBinding implements Unbinder {
    private BindCardTakeEndActivity target;

    private View btnBack;
    private View btnOk;

    public BindCardTakeEndActivity_ViewBinding(BindCardTakeEndActivity target) {
        // Searches from the window's decor view, which holds the whole content layout.
        this(target, target.getWindow().getDecorView());
    }

    public BindCardTakeEndActivity_ViewBinding(final BindCardTakeEndActivity target,
                                               View source) {
        this.target = target;

        View view;
        // A missing or wrongly typed iv_image fails here with a message naming the field.
        target.mIvImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'mIvImage'",
                ImageView.class);
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
        btnBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed on, so the shared handler can switch on its id.
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onViewClicked'");
        btnOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        BindCardTakeEndActivity target = this.target;
        // Bindings can be cleared only once; a repeat call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvImage = null;

        // Removing the listeners drops their references to the activity held through target.
        btnBack.setOnClickListener(null);
        btnBack = null;
        btnOk.setOnClickListener(null);
        btnOk = null;
    }
}
