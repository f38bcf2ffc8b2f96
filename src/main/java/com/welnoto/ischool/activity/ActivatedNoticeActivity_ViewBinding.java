/*
 * Connects the two activation buttons to ActivatedNoticeActivity.onClick(View) through debouncing
 * listeners, passing in the clicked view so that method's switch on its id tells them apart. No
 * fields are bound, so unbind only detaches the two listeners and clears the target.
 */
package com.welnoto.ischool.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;

public class ActivatedNoticeActivity_ViewBinding implements Unbinder {
    private ActivatedNoticeActivity target;

    /**
     * The two buttons are kept only so unbind can remove their click listeners.
     */
    private View view2131296406;
    private View view2131296405;

    public ActivatedNoticeActivity_ViewBinding(ActivatedNoticeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ActivatedNoticeActivity_ViewBinding(final ActivatedNoticeActivity target, View source) {
        this.target = target;

        View view;
        // Both buttons are required, and findRequiredView throws if the layout lacks either id.
        view = Utils.findRequiredView(source, R.id.activate_now, "method 'onClick'");
        view2131296406 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is forwarded so onClick can switch on its id.
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.activate_later, "method 'onClick'");
        view2131296405 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws because target was nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;


        view2131296406.setOnClickListener(null);
        view2131296406 = null;
        view2131296405.setOnClickListener(null);
        view2131296405 = null;
    }
}
