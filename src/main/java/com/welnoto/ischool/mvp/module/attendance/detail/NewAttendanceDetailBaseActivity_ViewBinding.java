/*
 * Looks up the title, tab strip and pager of the attendance-detail activity by id under a root
 * view and stores them in its fields. unbind() clears them once and throws if it is called again.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class NewAttendanceDetailBaseActivity_ViewBinding implements Unbinder {
  private NewAttendanceDetailBaseActivity target;

  /**
   * Uses the window's decor view as the root, so the activity's content view must already be set
   * or the required lookups fail.
   */
  public NewAttendanceDetailBaseActivity_ViewBinding(NewAttendanceDetailBaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NewAttendanceDetailBaseActivity_ViewBinding(NewAttendanceDetailBaseActivity target,
      View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.attendance_detail_title, "field 'mTitleView'", TitleView.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.attendance_detail_tab, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.attendance_detail_viewPager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    NewAttendanceDetailBaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the views, so any later unbind() call hits the check above and
    // throws.
    this.target = null;

    target.mTitleView = null;
    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
