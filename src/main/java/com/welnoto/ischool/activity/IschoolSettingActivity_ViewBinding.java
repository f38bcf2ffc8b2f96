/*
 * Wires IschoolSettingActivity's views to its fields and routes clicks on back, set avatar and
 * save to the activity's onClick. The constructor looks up each view by id, stores it on the
 * target and keeps a reference for unbind, which clears those fields and listeners.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.IconTextView;

public class IschoolSettingActivity_ViewBinding implements Unbinder {
    private IschoolSettingActivity target;

    private View viewBack;

    private View viewSetAvatar;
    private View viewSave;

    public IschoolSettingActivity_ViewBinding(IschoolSettingActivity target) {
        // Searches the whole window, through its decor view, for the bound ids.
        this(target, target.getWindow().getDecorView());
    }

    public IschoolSettingActivity_ViewBinding(final IschoolSettingActivity target, View source) {
        this.target = target;

        View view;
        // A missing view or one of the wrong type fails here, with the quoted description in the
        // error message.
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.ischool_set_tab, "field 'tabLayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.users_viewpager, "field 'mViewPager'", ViewPager.class);
        view = Utils.findRequiredView(source, R.id.back, "field 'mBack' and method 'onClick'");
        target.mBack = Utils.castView(view, R.id.back, "field 'mBack'", IconTextView.class);
        viewBack = view;
        // The debouncing listener ignores a click that follows another too quickly, so onClick is
        // not run twice for one tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.set_avatar, "field 'mSetAvatar' and method 'onClick'");
        target.mSetAvatar = Utils.castView(view, R.id.set_avatar, "field 'mSetAvatar'", TextView.class);
        viewSetAvatar = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.save, "field 'mSave' and method 'onClick'");
        target.mSave = Utils.castView(view, R.id.save, "field 'mSave'", TextView.class);
        viewSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        IschoolSettingActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabLayout = null;
        target.mViewPager = null;
        target.mBack = null;
        target.mSetAvatar = null;
        target.mSave = null;
        // Removing the listeners drops their references to the activity after the fields are
        // cleared.
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewSetAvatar.setOnClickListener(null);
        viewSetAvatar = null;
        viewSave.setOnClickListener(null);
        viewSave = null;
    }
}
