/*
 * Fills the attendance-manage activity's title bar and four list-item fields from views found by
 * id under a root view. It fails at once if any view is missing or of another type, and unbind()
 * nulls them all so the activity no longer holds its views.
 */
package com.welnoto.ischool.mvp.module.attendance.manage;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.LinearLayoutListItemView;
import com.welnoto.ischool.view.TitleView;

public class AttendanceManageActivity_ViewBinding implements Unbinder {
  private AttendanceManageActivity target;

  public AttendanceManageActivity_ViewBinding(AttendanceManageActivity target) {
    // The decor view covers the whole window, so this overload needs setContentView to have run
    // before it.
    this(target, target.getWindow().getDecorView());
  }

  public AttendanceManageActivity_ViewBinding(AttendanceManageActivity target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.attendance_manage_titlebar, "field 'titleView'", TitleView.class);
    target.item_detail = Utils.findRequiredViewAsType(source, R.id.attendance_manage_detail, "field 'item_detail'", LinearLayoutListItemView.class);
    target.item_apply_leave = Utils.findRequiredViewAsType(source, R.id.attendance_manage_apply_leave, "field 'item_apply_leave'", LinearLayoutListItemView.class);
    target.item_mine = Utils.findRequiredViewAsType(source, R.id.attendance_manage_mine, "field 'item_mine'", LinearLayoutListItemView.class);
    target.item_class = Utils.findRequiredViewAsType(source, R.id.attendance_manage_class, "field 'item_class'", LinearLayoutListItemView.class);
  }

  @Override
  public void unbind() {
    AttendanceManageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the views, so any later unbind() call hits the check above and
    // throws.
    this.target = null;

    target.titleView = null;
    target.item_detail = null;
    target.item_apply_leave = null;
    target.item_mine = null;
    target.item_class = null;
  }
}
