/*
 * Binds UserInfoActivity's views and clicks in the ButterKnife style. The constructor looks up
 * each required view by id in the source view and casts it into the matching activity field. For
 * the six clickable rows it also installs a DebouncingOnClickListener that forwards to
 * target.onClick. Those six views are kept here so unbind can remove their listeners. unbind
 * clears the activity's fields and this object's references, and it can succeed only once.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.TitleView;

public class UserInfoActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; once it is null, unbind throws.
     */
    private UserInfoActivity target;

    /**
     * These views are kept only so unbind can detach the listeners set on them.
     */
    private View avatarView;
    private View signView;
    private View nameView;
    private View genderView;
    private View phoneView;
    private View passwordView;

    public UserInfoActivity_ViewBinding(UserInfoActivity target) {
        // Uses the window's decor view as the root, so every id is searched in the activity's
        // whole view tree.
        this(target, target.getWindow().getDecorView());
    }

    public UserInfoActivity_ViewBinding(final UserInfoActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the given description when the id is missing. A layout
        // lacking any of these views therefore stops binding instead of leaving a null field.
        view = Utils.findRequiredView(source, R.id.btn_user_avatar, "field 'btnUserAvatar' and method 'onClick'");
        target.btnUserAvatar = Utils.castView(view, R.id.btn_user_avatar, "field 'btnUserAvatar'", LinearLayout.class);
        avatarView = view;
        // DebouncingOnClickListener filters rapid repeat clicks before calling doClick. doClick
        // passes the clicked view to onClick, whose id picks the branch.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_user_sign, "field 'btnUserSign' and method 'onClick'");
        target.btnUserSign = Utils.castView(view, R.id.btn_user_sign, "field 'btnUserSign'", CompositeButtonView.class);
        signView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_user_name, "field 'btnUserName' and method 'onClick'");
        target.btnUserName = Utils.castView(view, R.id.btn_user_name, "field 'btnUserName'", CompositeButtonView.class);
        nameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_user_gender, "field 'btnUserGender' and method 'onClick'");
        target.btnUserGender = Utils.castView(view, R.id.btn_user_gender, "field 'btnUserGender'", CompositeButtonView.class);
        genderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_user_phone, "field 'btnUserPhone' and method 'onClick'");
        target.btnUserPhone = Utils.castView(view, R.id.btn_user_phone, "field 'btnUserPhone'", CompositeButtonView.class);
        phoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_user_password, "field 'btnUserPassword' and method 'onClick'");
        target.btnUserPassword = Utils.castView(view, R.id.btn_user_password, "field 'btnUserPassword'", CompositeButtonView.class);
        passwordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });


        // These two views only receive field assignments; they get no click listener, so no view
        // is stored for them.
        target.titleBar = Utils.findRequiredViewAsType(source, com.hkyc.shouxinteacher.ischool.R.id.titleBar, "field 'titleBar'", TitleView.class);
        target.ivUserinfoAvatar = Utils.findRequiredViewAsType(source, R.id.iv_userinfo_avatar, "field 'ivUserinfoAvatar'", ImageView.class);
    }

    @Override
    public void unbind() {
        UserInfoActivity target = this.target;
        // A second call throws, because the first one already cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.btnUserAvatar = null;
        target.btnUserSign = null;
        target.btnUserName = null;
        target.btnUserGender = null;
        target.btnUserPhone = null;
        target.btnUserPassword = null;
        target.titleBar = null;
        target.ivUserinfoAvatar = null;

        // Removing the listeners drops their references to the activity, so these views no longer
        // keep it reachable.
        avatarView.setOnClickListener(null);
        avatarView = null;
        signView.setOnClickListener(null);
        signView = null;
        nameView.setOnClickListener(null);
        nameView = null;
        genderView.setOnClickListener(null);
        genderView = null;
        phoneView.setOnClickListener(null);
        phoneView = null;
        passwordView.setOnClickListener(null);
        passwordView = null;
    }
}
