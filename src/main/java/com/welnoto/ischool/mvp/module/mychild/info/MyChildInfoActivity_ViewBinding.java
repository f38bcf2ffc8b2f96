/*
 * Binds MyChildInfoActivity's views and click handling in the ButterKnife binding style. The
 * constructor looks up each view by id into the activity's fields. For each of the eight clickable
 * views, it also keeps the view in a field here and attaches a DebouncingOnClickListener that
 * forwards to target.onViewClicked. unbind reverses all of this once: it clears the target, nulls
 * every activity field and removes each listener; a second call throws.
 */
package com.welnoto.ischool.mvp.module.mychild.info;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;

/**
 * Binds MyChildInfoActivity's views by id; the menu rows, the avatar and its edit badge all go to
 * onViewClicked(View).
 */
public class MyChildInfoActivity_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null, and a null target is how a repeated unbind is detected.
     */
    private MyChildInfoActivity target;
    /**
     * The clickable views are kept here so unbind can still detach their listeners after the
     * activity's own fields have been nulled.
     */
    private View viewAvatar;
    private View viewRename;
    private View viewExitClass;
    private View viewLookGrade;
    private View viewLookPay;
    private View viewBindCard;
    private View viewModifyPicture;
    private View viewImaq;

    /**
     * Binds against the window's decor view, so every id must be present in the activity's
     * inflated layout.
     */
    public MyChildInfoActivity_ViewBinding(MyChildInfoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MyChildInfoActivity_ViewBinding(final MyChildInfoActivity target, View source) {
        this.target = target;

        // view is reused for each clickable view: it is found first, cast into the activity field,
        // stored in this class, then given its listener.
        View view;
        // findRequiredViewAsType fails when the id is missing or the view has another type; the
        // quoted text names the field in that failure's message.
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.my_child_info_title, "field 'mTitleView'", TitleView.class);
        target.mIconBack = Utils.findRequiredViewAsType(source, R.id.my_child_info_back, "field 'mIconBack'", IconTextView.class);
        view = Utils.findRequiredView(source, R.id.my_child_info_avatar, "field 'mImageAvatar' and method 'onViewClicked'");
        target.mImageAvatar = Utils.castView(view, R.id.my_child_info_avatar, "field 'mImageAvatar'", CircleImageView.class);
        viewAvatar = view;
        // DebouncingOnClickListener blocks further debounced clicks until the main thread
        // processes its queue again, so a fast double tap reaches onViewClicked only once. p0 is
        // the clicked view, which lets onViewClicked tell the views apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // These display fields get no listener, so unbind only nulls them.
        target.mTextName = Utils.findRequiredViewAsType(source, R.id.my_child_info_name, "field 'mTextName'", TextView.class);
        target.mTextSchool = Utils.findRequiredViewAsType(source, R.id.my_child_info_school, "field 'mTextSchool'", IconTextView.class);
        target.mTextClass = Utils.findRequiredViewAsType(source, R.id.my_child_info_class, "field 'mTextClass'", IconTextView.class);
        target.mLayoutStatus = Utils.findRequiredViewAsType(source, R.id.my_child_info_status_layout, "field 'mLayoutStatus'", LinearLayout.class);
        target.mLayoutClass = Utils.findRequiredViewAsType(source, R.id.my_child_info_class_layout, "field 'mLayoutClass'", LinearLayout.class);
        target.mTextNoClass = Utils.findRequiredViewAsType(source, R.id.my_child_info_no_class, "field 'mTextNoClass'", TextView.class);
        target.mTextStatus = Utils.findRequiredViewAsType(source, R.id.my_child_info_status, "field 'mTextStatus'", TextView.class);
        target.mTextTime = Utils.findRequiredViewAsType(source, R.id.my_child_info_time, "field 'mTextTime'", TextView.class);
        target.mImageBg = Utils.findRequiredViewAsType(source, R.id.my_child_info_header_bg, "field 'mImageBg'", ImageView.class);
        // The five menu rows from here on are CompositeButtonView, and all of them share the
        // avatar's onViewClicked.
        view = Utils.findRequiredView(source, R.id.my_child_info_rename, "field 'mMenuRename' and method 'onViewClicked'");
        target.mMenuRename = Utils.castView(view, R.id.my_child_info_rename, "field 'mMenuRename'", CompositeButtonView.class);
        viewRename = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.my_child_info_exit_class, "field 'mMenuExitClass' and method 'onViewClicked'");
        target.mMenuExitClass = Utils.castView(view, R.id.my_child_info_exit_class, "field 'mMenuExitClass'", CompositeButtonView.class);
        viewExitClass = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.my_child_info_look_grade, "field 'mMenuLookGrade' and method 'onViewClicked'");
        target.mMenuLookGrade = Utils.castView(view, R.id.my_child_info_look_grade, "field 'mMenuLookGrade'", CompositeButtonView.class);
        viewLookGrade = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The field is mMenuLookPayRecords while the id is my_child_info_look_pay; the quoted
        // description uses the field name.
        view = Utils.findRequiredView(source, R.id.my_child_info_look_pay, "field 'mMenuLookPayRecords' and method 'onViewClicked'");
        target.mMenuLookPayRecords = Utils.castView(view, R.id.my_child_info_look_pay, "field 'mMenuLookPayRecords'", CompositeButtonView.class);
        viewLookPay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.my_child_info_bind_card, "field 'mMenuBindCard' and method 'onViewClicked'");
        target.mMenuBindCard = Utils.castView(view, R.id.my_child_info_bind_card, "field 'mMenuBindCard'", CompositeButtonView.class);
        viewBindCard = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Cast to CircleImageView like the avatar, though it is bound after the menu rows; it also
        // goes to onViewClicked.
        view = Utils.findRequiredView(source, R.id.my_child_info_modify_picture, "field 'mModifyPicture' and method 'onViewClicked'");
        target.mModifyPicture = Utils.castView(view, R.id.my_child_info_modify_picture, "field 'mModifyPicture'", CircleImageView.class);
        viewModifyPicture = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // This is the last clickable view. Adding another one needs a matching field, a listener
        // here and a release in unbind.
        view = Utils.findRequiredView(source, R.id.my_child_info_imaq, "field 'mMenuIMAQ' and method 'onViewClicked'");
        target.mMenuIMAQ = Utils.castView(view, R.id.my_child_info_imaq, "field 'mMenuIMAQ'", CompositeButtonView.class);
        viewImaq = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Copies target into a local before clearing the field, so the nulling below still reaches
        // the activity.
        MyChildInfoActivity target = this.target;
        // A second unbind throws instead of passing silently, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls each bound field so the activity stops referencing its views; using any of them
        // after unbind gives a NullPointerException.
        target.mTitleView = null;
        target.mIconBack = null;
        target.mImageAvatar = null;
        target.mTextName = null;
        target.mTextSchool = null;
        target.mTextClass = null;
        target.mLayoutStatus = null;
        target.mLayoutClass = null;
        target.mTextNoClass = null;
        target.mTextStatus = null;
        target.mTextTime = null;
        target.mImageBg = null;
        target.mMenuRename = null;
        target.mMenuExitClass = null;
        target.mMenuLookGrade = null;
        target.mMenuLookPayRecords = null;
        target.mMenuBindCard = null;
        target.mModifyPicture = null;
        target.mMenuIMAQ = null;

        // Each listener is removed before its view reference is dropped. The listener captures
        // target, and the view may outlive this binding.
        viewAvatar.setOnClickListener(null);
        viewAvatar = null;
        viewRename.setOnClickListener(null);
        viewRename = null;
        viewExitClass.setOnClickListener(null);
        viewExitClass = null;
        viewLookGrade.setOnClickListener(null);
        viewLookGrade = null;
        viewLookPay.setOnClickListener(null);
        viewLookPay = null;
        viewBindCard.setOnClickListener(null);
        viewBindCard = null;
        viewModifyPicture.setOnClickListener(null);
        viewModifyPicture = null;
        viewImaq.setOnClickListener(null);
        viewImaq = null;
    }
}
