/*
 * Wires NewLoginActivity's annotated fields and click handler to views found by id. Each field is
 * looked up in the source view with a required-view check that fails on a missing or mistyped
 * view. The three clickable views route clicks to onViewClicked through ButterKnife's
 * DebouncingOnClickListener, which ignores extra clicks arriving in quick succession. Each of
 * those views is kept in a field so unbind can detach its listener.
 */
package com.welnoto.ischool.mvp.module.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.IconTextView;

public class NewLoginActivity_ViewBinding implements Unbinder {
  private NewLoginActivity target;

  /**
   * Kept only so unbind can remove the click listener from this view.
   */
  private View view7f09014e;

  private View view7f09013c;

  private View view7f09013a;

  public NewLoginActivity_ViewBinding(NewLoginActivity target) {
    // With no explicit source, views are searched from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public NewLoginActivity_ViewBinding(final NewLoginActivity target, View source) {
    this.target = target;

    View view;
    target.mEditUsername = Utils.findRequiredViewAsType(source, R.id.edit_username, "field 'mEditUsername'", EditText.class);
    target.mEditPassword = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'mEditPassword'", EditText.class);
    target.mTvNoAccount = Utils.findRequiredViewAsType(source, R.id.no_account_tips, "field 'mTvNoAccount'", TextView.class);
    // This view is both a field and a click target, so it is found once, then cast and listened
    // to.
    view = Utils.findRequiredView(source, R.id.btn_registered, "field 'mTvRegistered' and method 'onViewClicked'");
    target.mTvRegistered = Utils.castView(view, R.id.btn_registered, "field 'mTvRegistered'", TextView.class);
    view7f09014e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvAgree = Utils.findRequiredViewAsType(source, R.id.btn_tips_agree, "field 'mTvAgree'", IconTextView.class);
    target.mTvTips = Utils.findRequiredViewAsType(source, R.id.btn_tips, "field 'mTvTips'", TextView.class);
    // Login and forgot-password have no field; they are bound only for clicks.
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'onViewClicked'");
    view7f09013c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_forgot_pwd, "method 'onViewClicked'");
    view7f09013a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    NewLoginActivity target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditUsername = null;
    target.mEditPassword = null;
    target.mTvNoAccount = null;
    target.mTvRegistered = null;
    target.mTvAgree = null;
    target.mTvTips = null;

    // Clears the listeners so the views no longer reference the activity through the click
    // handler.
    view7f09014e.setOnClickListener(null);
    view7f09014e = null;
    view7f09013c.setOnClickListener(null);
    view7f09013c = null;
    view7f09013a.setOnClickListener(null);
    view7f09013a = null;
  }
}
