/*
 * Wires the home screen's views into HomeActivity's fields and routes clicks from eleven views to
 * its onViewClicked. The constructor looks up each view by id under a root view and stops with an
 * error if one is missing or has the wrong type. It keeps every clickable view in a field of its
 * own so its listener can be detached later. unbind undoes this exactly once: it nulls the
 * activity's view fields, clears each stored listener and then drops the stored views.
 */
package com.welnoto.ischool.mvp.module.home;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.HomeItemTitleView;
import com.welnoto.ischool.view.HomeNavMenuView;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ListEmptyView;
import com.youth.banner.Banner;

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; set to null by unbind, which marks this binding as spent.
   */
  private HomeActivity target;
  /**
   * Views that carry a click listener, kept only so unbind can remove those listeners; each is
   * assigned once in the constructor.
   */
  private View viewIvAvatar;
  private View viewLayoutTitle;
  private View viewNavIvAvatarBg;
  private View viewNavIvAvatar;
  private View viewNavMenuPersonalInfo;
  private View viewNavMenuPersonalSpace;
  private View viewNavBtnScanner;
  private View viewNavBtnSetting;
  private View viewNavMenuMyChild;
  private View viewNavMenuMemberManage;
  private View viewNavMenuImageCapture;

  /**
   * Uses the window's decor view as root, so every id is searched across the activity's whole view
   * tree; the layout must already be in place or the first lookup fails.
   */
  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The source view is the root for every lookup; target is final here so the click listeners
   * below can call back into it.
   */
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    // Views without a click handler are found and type-checked in one call; the quoted text names
    // the field when the lookup fails.
    target.mLayoutStatusBar = Utils.findRequiredViewAsType(source, R.id.statusbar, "field 'mLayoutStatusBar'", LinearLayout.class);
    target.mBottomText = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'mBottomText'", TextView.class);
    target.mBanner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'mBanner'", Banner.class);
    target.mMsgTitle = Utils.findRequiredViewAsType(source, R.id.msg_title, "field 'mMsgTitle'", HomeItemTitleView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'mDrawerLayout'", DrawerLayout.class);
    // Clickable views are found once, then cast for the field; the description names both the
    // field and the method so a failure reports everything that depends on this id.
    view = Utils.findRequiredView(source, R.id.nav_iv_avatar_bg, "field 'mNavIvAvatarBg' and method 'onViewClicked'");
    target.mNavIvAvatarBg = Utils.castView(view, R.id.nav_iv_avatar_bg, "field 'mNavIvAvatarBg'", AppCompatImageView.class);
    viewNavIvAvatarBg = view;
    // The debouncing listener filters rapid repeat clicks before passing the clicked view to
    // onViewClicked, the single handler shared by all eleven listeners.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Drawer avatar, bound separately from the avatar view bound further down; both go to the same
    // handler.
    view = Utils.findRequiredView(source, R.id.nav_iv_avatar, "field 'mNavIvAvatar' and method 'onViewClicked'");
    target.mNavIvAvatar = Utils.castView(view, R.id.nav_iv_avatar, "field 'mNavIvAvatar'", CircleImageView.class);
    viewNavIvAvatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Name and sign lines in the drawer are display-only, so they get fields but no listener.
    target.mNavTvName = Utils.findRequiredViewAsType(source, R.id.nav_tv_name, "field 'mNavTvName'", TextView.class);
    target.mNavTvSign = Utils.findRequiredViewAsType(source, R.id.nav_tv_sign, "field 'mNavTvSign'", TextView.class);
    view = Utils.findRequiredView(source, R.id.nav_menu_member_manage, "field 'mMenuMemberManage' and method 'onViewClicked'");
    target.mMenuMemberManage = Utils.castView(view, R.id.nav_menu_member_manage, "field 'mMenuMemberManage'", HomeNavMenuView.class);
    viewNavMenuMemberManage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_menu_my_child, "field 'mMenuMyChild' and method 'onViewClicked'");
    target.mMenuMyChild = Utils.castView(view, R.id.nav_menu_my_child, "field 'mMenuMyChild'", HomeNavMenuView.class);
    viewNavMenuMyChild = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_menu_image_capture, "field 'mMenuImageCapture' and method 'onViewClicked'");
    target.mMenuImageCapture = Utils.castView(view, R.id.nav_menu_image_capture, "field 'mMenuImageCapture'", HomeNavMenuView.class);
    viewNavMenuImageCapture = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    // The scanner button is bound as a LinearLayout, so the layout must use that type for this id
    // or the cast fails.
    view = Utils.findRequiredView(source, R.id.nav_btn_scanner, "field 'mLayoutScanner' and method 'onViewClicked'");
    target.mLayoutScanner = Utils.castView(view, R.id.nav_btn_scanner, "field 'mLayoutScanner'", LinearLayout.class);
    viewNavBtnScanner = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Bound as a plain View because the activity only needs the view itself, not a subtype.
    target.mLineView = Utils.findRequiredViewAsType(source, R.id.line, "field 'mLineView'", View.class);
    // Second avatar view; like the drawer avatar it is bound as a CircleImageView and routed to
    // onViewClicked.
    view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'mIvAvatar' and method 'onViewClicked'");
    target.mIvAvatar = Utils.castView(view, R.id.iv_avatar, "field 'mIvAvatar'", CircleImageView.class);
    viewIvAvatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Refresh layout, empty view and both recycler views are bound without listeners; the activity
    // sets up their behaviour itself.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mRecyclerViewMsg = Utils.findRequiredViewAsType(source, R.id.recyclerView_msg, "field 'mRecyclerViewMsg'", RecyclerView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", RelativeLayout.class);
    target.mNavLayout = Utils.findRequiredViewAsType(source, R.id.navigationView, "field 'mNavLayout'", RelativeLayout.class);
    target.mTvIcon = Utils.findRequiredViewAsType(source, R.id.tv_iconText, "field 'mTvIcon'", IconTextView.class);
    target.mTvMsgEmpty = Utils.findRequiredViewAsType(source, R.id.tv_msg_empty, "field 'mTvMsgEmpty'", TextView.class);
    // These four views only take clicks and have no field in the activity, so the binding's own
    // field is the only reference kept to them.
    view = Utils.findRequiredView(source, R.id.layout_title, "method 'onViewClicked'");
    viewLayoutTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_menu_personal_info, "method 'onViewClicked'");
    viewNavMenuPersonalInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_menu_personal_space, "method 'onViewClicked'");
    viewNavMenuPersonalSpace = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_btn_setting, "method 'onViewClicked'");
    viewNavBtnSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind throws instead of running twice on cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the work below so the guard above catches any later call.
    this.target = null;

    // After this the activity's view fields read null, so code running after unbind must not use
    // them.
    target.mLayoutStatusBar = null;
    target.mBottomText = null;
    target.mBanner = null;
    target.mMsgTitle = null;
    target.mDrawerLayout = null;
    target.mNavIvAvatarBg = null;
    target.mNavIvAvatar = null;
    target.mNavTvName = null;
    target.mNavTvSign = null;
    target.mMenuMemberManage = null;
    target.mMenuMyChild = null;
    target.mMenuImageCapture = null;
    target.mTvTitle = null;
    target.mLayoutScanner = null;
    target.mLineView = null;
    target.mIvAvatar = null;
    target.mRefreshLayout = null;
    target.mEmptyView = null;
    target.mRecyclerView = null;
    target.mRecyclerViewMsg = null;
    target.mTitleView = null;
    target.mNavLayout = null;
    target.mTvIcon = null;
    target.mTvMsgEmpty = null;

    // Listeners are removed before the references are dropped, so a detached view can no longer
    // call into the activity.
    viewIvAvatar.setOnClickListener(null);
    viewIvAvatar = null;
    viewLayoutTitle.setOnClickListener(null);
    viewLayoutTitle = null;
    viewNavIvAvatarBg.setOnClickListener(null);
    viewNavIvAvatarBg = null;
    viewNavIvAvatar.setOnClickListener(null);
    viewNavIvAvatar = null;
    viewNavMenuPersonalInfo.setOnClickListener(null);
    viewNavMenuPersonalInfo = null;
    viewNavMenuPersonalSpace.setOnClickListener(null);
    viewNavMenuPersonalSpace = null;
    viewNavBtnScanner.setOnClickListener(null);
    viewNavBtnScanner = null;
    viewNavBtnSetting.setOnClickListener(null);
    viewNavBtnSetting = null;
    viewNavMenuMyChild.setOnClickListener(null);
    viewNavMenuMyChild = null;
    viewNavMenuMemberManage.setOnClickListener(null);
    viewNavMenuMemberManage = null;
    viewNavMenuImageCapture.setOnClickListener(null);
    viewNavMenuImageCapture = null;
  }
}
