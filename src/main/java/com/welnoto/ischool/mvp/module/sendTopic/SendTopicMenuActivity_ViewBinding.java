/*
 * Binds the circular menu and the exit image by id, and routes clicks on the exit image and the
 * exit background to onViewClicked.
 */
package com.welnoto.ischool.mvp.module.sendTopic;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CircleMenuView;

public class SendTopicMenuActivity_ViewBinding implements Unbinder {
  private SendTopicMenuActivity target;

  /**
   * The clicked views are kept so unbind can detach their listeners.
   */
  private View mMenuExitView;
  private View mMenuExitBgView;

  public SendTopicMenuActivity_ViewBinding(SendTopicMenuActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SendTopicMenuActivity_ViewBinding(final SendTopicMenuActivity target, View source) {
    this.target = target;

    target.mCircleMenuView = Utils.findRequiredViewAsType(source, R.id.send_topic_menu_circleMenuView, "field 'mCircleMenuView'", CircleMenuView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.send_topic_menu_exit, "field 'mMenuExit' and method 'onViewClicked'");
    target.mMenuExit = Utils.castView(view, R.id.send_topic_menu_exit, "field 'mMenuExit'", ImageView.class);
    mMenuExitView = view;
    // ButterKnife's debouncing listener drops a repeated click that arrives in the same frame, so
    // finish is not triggered twice by one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
    // The background exit view has no field; it is kept only in mMenuExitBgView for listener
    // removal.
    view = Utils.findRequiredView(source, R.id.send_topic_menu_exit_bg, "method 'onViewClicked'");
    mMenuExitBgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SendTopicMenuActivity target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCircleMenuView = null;
    target.mMenuExit = null;

    // Listeners are removed before the view references are dropped, so the views no longer call
    // back into the activity.
    mMenuExitView.setOnClickListener(null);
    mMenuExitView = null;
    mMenuExitBgView.setOnClickListener(null);
    mMenuExitBgView = null;
  }
}
