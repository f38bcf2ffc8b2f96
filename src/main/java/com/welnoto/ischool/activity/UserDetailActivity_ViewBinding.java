/*
 * Connects UserDetailActivity's view fields and its onViewClicked handler to the layout. Each
 * field is looked up by id under the root view and cast to its type. Each of the three clickable
 * views also gets a debouncing click listener that forwards to onViewClicked. Each is kept in its
 * own field here so unbind can detach the listener. unbind clears every field and listener, and
 * throws IllegalStateException if called twice.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hkyc.shouxinteacher.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class UserDetailActivity_ViewBinding implements Unbinder {
    private UserDetailActivity target;
    private View serviceDetailBtnView;
    private View layoutMySpaceView;
    private View reportUserView;

    /**
     * Uses the activity window's decor view as the root to search under.
     */
    public UserDetailActivity_ViewBinding(UserDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public UserDetailActivity_ViewBinding(final UserDetailActivity target, View source) {
        this.target = target;

        View view;
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
        target.informationDetailImage = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.information_detail_image, "field 'informationDetailImage'", ImageView.class);
        target.informationDetailName = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.information_detail_name, "field 'informationDetailName'", TextView.class);
        target.informationSexIcon = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.information_sex_icon, "field 'informationSexIcon'", ImageView.class);
        target.informationSex = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.information_sex, "field 'informationSex'", TextView.class);
        target.informationSignature = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.information_signature, "field 'informationSignature'", TextView.class);
        // The view is first looked up without a type, so the same reference can be cast into the
        // field and also given the click listener.
        view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.service_detail_btn, "field 'serviceDetailBtn' and method 'onViewClicked'");
        target.serviceDetailBtn = Utils.castView(view, com.welnoto.ischool.R.id.service_detail_btn, "field 'serviceDetailBtn'", TextView.class);
        serviceDetailBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.layout_my_space, "field 'layoutMySpace' and method 'onViewClicked'");
        target.layoutMySpace = Utils.castView(view, com.welnoto.ischool.R.id.layout_my_space, "field 'layoutMySpace'", LinearLayout.class);
        layoutMySpaceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // The report view has no field in the activity; it is bound only for its click.
        view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.report_user, "method 'onViewClicked'");
        reportUserView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        UserDetailActivity target = this.target;
        // target is null only after an earlier unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleBar = null;
        target.informationDetailImage = null;
        target.informationDetailName = null;
        target.informationSexIcon = null;
        target.informationSex = null;
        target.informationSignature = null;
        target.serviceDetailBtn = null;
        target.layoutMySpace = null;

        // Removing the listeners stops the views from holding the anonymous listeners, which
        // reference the activity.
        serviceDetailBtnView.setOnClickListener(null);
        serviceDetailBtnView = null;
        layoutMySpaceView.setOnClickListener(null);
        layoutMySpaceView = null;
        reportUserView.setOnClickListener(null);
        reportUserView = null;
    }
}
