/*
 * Binds ResetPwdActivity's title view, four edit texts and code button by id, and wires the code
 * button's click to the activity's onClick. The listener is a DebouncingOnClickListener, so taps
 * arriving too close together do not each call onClick. unbind nulls every bound field, detaches
 * the listener and clears the target, so a second call throws IllegalStateException.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class ResetPwdActivity_ViewBinding implements Unbinder {
    private ResetPwdActivity target;

    private View mBtnCodeView;

    public ResetPwdActivity_ViewBinding(ResetPwdActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ResetPwdActivity_ViewBinding(final ResetPwdActivity target, View source) {
        this.target = target;

        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.reset_pwd_title, "field 'mTitleView'", TitleView.class);
        target.mEditPhone = Utils.findRequiredViewAsType(source, R.id.reset_pwd_phone, "field 'mEditPhone'", EditText.class);
        target.mEditCode = Utils.findRequiredViewAsType(source, R.id.reset_pwd_vercode, "field 'mEditCode'", EditText.class);
        target.mEditPwd1 = Utils.findRequiredViewAsType(source, R.id.reset_pwd_pwd1, "field 'mEditPwd1'", EditText.class);
        target.mEditPwd2 = Utils.findRequiredViewAsType(source, R.id.reset_pwd_pwd2, "field 'mEditPwd2'", EditText.class);
        // The view is fetched once untyped so the same reference is cast into mBtnCode and also
        // kept in mBtnCodeView for unbind to detach.
        View view = Utils.findRequiredView(source, R.id.reset_pwd_code, "field 'mBtnCode' and method 'onClick'");
        target.mBtnCode = Utils.castView(view, R.id.reset_pwd_code, "field 'mBtnCode'", Button.class);
        mBtnCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        ResetPwdActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mEditPhone = null;
        target.mEditCode = null;
        target.mEditPwd1 = null;
        target.mEditPwd2 = null;
        target.mBtnCode = null;

        // Removing the listener drops the button's reference to the anonymous listener that holds
        // the activity.
        mBtnCodeView.setOnClickListener(null);
        mBtnCodeView = null;
    }
}
