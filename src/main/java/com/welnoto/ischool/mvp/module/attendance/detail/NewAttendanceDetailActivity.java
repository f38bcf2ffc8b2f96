package com.welnoto.ischool.mvp.module.attendance.detail;

/**
 * 班级考勤页（Fragment 形式）的行打开的学生考勤，与 AttendanceDetailActivity 相同。
 */
public class NewAttendanceDetailActivity extends AttendanceDetailActivity {
}
