/*
 * Shows one student's attendance for a single month, with arrows for the previous and next month
 * and a dialog to choose a month of the same year. beforeInit reads the class id, student id,
 * title and date from the Intent and reduces the date to "yyyy-MM". Every month change updates the
 * date label and calls onRefresh, which shows the spinner and asks the presenter for that
 * student's records for that month.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import com.welnoto.ischool.util.ToastyUtil;

import java.util.Calendar;

/**
 * 一个学生一个月的考勤（班级考勤的行点“查看详情”打开）：前一月、后一月，标题右键选月份。
 */
public class AttendanceDetailActivity extends AttendanceDetailBaseActivity {

    /**
     * Intent extra keys; the caller must supply UID, and CLASSID, DATE and NAME are read when
     * present.
     */
    public static final String CLASSID = "com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.CLASSID";
    public static final String UID = "com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.UID";
    public static final String DATE = "com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.DATE";
    public static final String NAME = "com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.NAME";

    private long classId;
    private long uid;

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // A missing extra defaults to -1.
        classId = getIntent().getLongExtra(CLASSID, -1);
        uid = getIntent().getLongExtra(UID, -1);
        title = getIntent().getStringExtra(NAME);
        // 只用到月份："yyyy-MM"
        String day = getIntent().getStringExtra(DATE);
        // Keeps only the first seven characters, "yyyy-MM"; a missing date or one shorter than
        // seven characters falls back to the current year and month.
        date = day == null || day.length() < 7 ? String.format("%tY-%<tm", Calendar.getInstance()) : day.substring(0, 7);
        // Without a student id there is nothing to load, so the screen reports it and closes.
        if (uid == -1) {
            ToastyUtil.showError("没有学生信息");
            finish();
        }
    }

    @Override
    protected void init(android.os.Bundle savedInstanceState) {
        // super.init creates mPresenter, so it has to run before the first onRefresh.
        super.init(savedInstanceState);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Passes the month string, not a full day, to the student query.
        mPresenter.loadStudentDetailData(classId, uid, date);
    }

    @Override
    public void clickLeft() {
        stepMonth(-1);
    }

    @Override
    public void clickRight() {
        stepMonth(1);
    }

    /**
     * Only handles steps of one month. For "yyyy-12" with delta 1, m becomes 13, so the year goes
     * up by one and the month becomes 01; for "yyyy-01" with delta -1, m becomes 0, so the year
     * goes down by one and the month becomes 12.
     */
    private void stepMonth(int delta) {
        int y = Integer.parseInt(date.substring(0, 4));
        int m = Integer.parseInt(date.substring(5, 7)) + delta;
        date = String.format("%04d-%02d", m < 1 ? y - 1 : m > 12 ? y + 1 : y, m < 1 ? 12 : m > 12 ? 1 : m);
        // The label has to be updated by hand because the base class sets it only once, in init.
        mTextDate.setText(date);
        onRefresh();
    }

    @Override
    public void showDateDialog() {
        // Offers the twelve months of the year now shown: date.substring(0, 5) is "yyyy-", and the
        // loop adds 01 through 12.
        String[] months = new String[12];
        for (int i = 0; i < 12; i++) {
            months[i] = date.substring(0, 5) + String.format("%02d", i + 1);
        }
        new android.app.AlertDialog.Builder(this).setItems(months, (d, which) -> {
            date = months[which];
            mTextDate.setText(date);
            onRefresh();
        }).show();
    }
}
