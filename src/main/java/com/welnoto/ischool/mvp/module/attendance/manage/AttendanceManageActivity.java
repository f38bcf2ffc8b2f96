/*
 * Attendance management menu with three entries that each start a screen: class attendance detail,
 * the class list, and the current user's own monthly attendance. The leave-request entry is
 * hidden. The "mine" entry builds its extras from the last selected group, the logged-in user and
 * the current time, which AttendanceDetailActivity then reads.
 */
package com.welnoto.ischool.mvp.module.attendance.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.mvp.module.attendance.classlist.AttendanceClassListActivity;
import com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity;
import com.welnoto.ischool.mvp.module.attendance.detail.NewAttendanceDetailBaseActivity;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.view.LinearLayoutListItemView;
import com.welnoto.ischool.view.TitleView;

/**
 * 考勤管理：考勤详情（当前班级按天）、我的考勤、班级考勤（学校各班）。
 * 请假申请在本版本没有界面，不显示。
 */
public class AttendanceManageActivity extends ActivityBase {

    TitleView titleView;
    LinearLayoutListItemView item_detail;
    LinearLayoutListItemView item_apply_leave;
    LinearLayoutListItemView item_mine;
    LinearLayoutListItemView item_class;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_attendance_manage;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleView.setLeftButtonAsFinish(this);
        titleView.setTitle("考勤管理");
        // Hidden for good; it has no click handler.
        item_apply_leave.setVisibility(View.GONE);
        // No extras are sent, so the host screen takes its title from the last selected group.
        item_detail.setOnLinearLayoutListItemClickListener(a -> startActivity(new Intent(this, NewAttendanceDetailBaseActivity.class)));
        item_class.setOnLinearLayoutListItemClickListener(a -> startActivity(new Intent(this, AttendanceClassListActivity.class)));
        item_mine.setOnLinearLayoutListItemClickListener(a -> {
            Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
            // Only the class id, user id, date and title are sent. The time is given to TimeUtils
            // in seconds, and the detail screen keeps the first seven characters of the result, or
            // uses the current month if the result is shorter.
            startActivity(new Intent(this, AttendanceDetailActivity.class)
                    .putExtra(AttendanceDetailActivity.CLASSID, group.gid)
                    .putExtra(AttendanceDetailActivity.UID, AppService.getInstance().getCurrentUser().uid)
                    .putExtra(AttendanceDetailActivity.DATE, TimeUtils.getStrDate(System.currentTimeMillis() / 1000))
                    .putExtra(AttendanceDetailActivity.NAME, "我的考勤"));
        });
    }
}
