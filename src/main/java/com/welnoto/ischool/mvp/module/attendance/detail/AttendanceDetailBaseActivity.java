/*
 * Base screen for attendance records that subclasses fill in. init builds the title bar, a date
 * label, a header row with its start and end time columns hidden, and the list of name or date
 * plus remark rows, then creates the presenter that calls back showAttendance or showError. The
 * date arrows go through onClick to clickLeft and clickRight, and the title's right button calls
 * showDateDialog. All of these, like onRefresh, are hooks that subclasses override to reload. The
 * static helpers for rows and wheel items are shared with the fragment version of this screen.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.model.AttendanceSignInModel;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 考勤记录页的底：标题、日期栏（前一天/后一天，标题右键选日期）、记录列表、下拉刷新与日期滚轮。
 * 子类在 beforeInit 里定下 title、date、isClassDetail，在 onRefresh/clickLeft/clickRight/showDateDialog 里加载。
 */
public abstract class AttendanceDetailBaseActivity extends ActivityBase implements AttendanceDetailPresenter.View {

    TitleView mTitleView;
    IconTextView mIconBtnLeft;
    TextView mTextDate;
    IconTextView mIconBtnRight;
    TextView mTextDateName;
    TextView mTextStartTime;
    TextView mTextEndTime;
    IconTextView mTextRemark;
    LinearLayout mDetailItem;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ImageView mNoContentImg;
    TextView mNoContentText;
    LinearLayout mNoContentLayout;

    /**
     * Must be set by the subclass before init runs, since init reads title, date and isClassDetail
     * once.
     */
    protected String title;
    /** "yyyy-MM-dd" */
    protected String date;
    /** 校长查看（加密的班级号），不能看学生详情 */
    protected boolean isEncrypt;
    /** true：一个班一天，每行一个学生；false：一个学生，每行一天 */
    protected boolean isClassDetail;

    /**
     * Not assigned here; a subclass must set these wheels before calling initYear, initMonth or
     * initDay.
     */
    protected WheelView year, month, day;
    protected CommonRecyclerAdapter<AttendanceSignInModel> mAdapter;
    protected AttendanceDetailPresenter mPresenter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_attendance_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle(title);
        mTitleView.setRightButtonText("选择日期");
        mTitleView.setRightButtonOnClickListener(v -> showDateDialog());
        mTextDate.setText(date);
        // The first column header follows the row type: a student name for a class's single day,
        // or a date for one student.
        mTextDateName.setText(isClassDetail ? "姓名" : "日期");
        // 记录只有备注，没有进校、离校时间
        mTextStartTime.setVisibility(View.GONE);
        mTextEndTime.setVisibility(View.GONE);
        // The adapter is built after isClassDetail is known, because the row binding captures that
        // flag.
        mAdapter = newAdapter(this, isClassDetail);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        // Created last; any load a subclass starts has to come after super.init, or mPresenter is
        // still null.
        mPresenter = new AttendanceDetailPresenter(this);
    }

    /** 每行：姓名（或日期）与备注 */
    static CommonRecyclerAdapter<AttendanceSignInModel> newAdapter(android.content.Context ctx, final boolean isClassDetail) {
        return new CommonRecyclerAdapter<AttendanceSignInModel>(ctx, null, R.layout.layout_item_attendance) {
            @Override
            public void convert(CommonRecyclerHolder holder, AttendanceSignInModel item) {
                holder.setTextViewText(R.id.tv_name, isClassDetail ? item.getUname() : item.getDate());
                holder.setTextViewText(R.id.tv_remark, item.getRemark());
            }
        };
    }

    /**
     * Any view other than the left arrow counts as the right arrow, so only the two arrows should
     * be routed here.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.attendance_detail_left) {
            clickLeft();
        } else {
            clickRight();
        }
    }

    /** 子类重新加载；这里只显示刷新圈 */
    public void onRefresh() {
        // Overrides call this first and then start their request; the spinner is cleared in
        // showAttendance or showError.
        mSwipeRefreshLayout.setRefreshing(true);
    }

    public void clickLeft() {
    }

    public void clickRight() {
    }

    public void showDateDialog() {
    }

    @Override
    public void showAttendance(List<AttendanceSignInModel> list) {
        // The presenter's callbacks can arrive after the screen is gone, so views are touched only
        // while the UI can still be updated.
        if (!canUpdateUI()) {
            return;
        }
        mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.setData(list);
        // Checks the count after setData, so both a null list and an empty list show the
        // empty-state layout.
        mNoContentLayout.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(String msg) {
        if (canUpdateUI()) {
            mSwipeRefreshLayout.setRefreshing(false);
            ToastyUtil.showError(msg);
        }
    }

    protected void initYear() {
        // Lists the years from 1950 through the current year, inclusive.
        year.setItems(numbers(1950, Calendar.getInstance().get(Calendar.YEAR)));
    }

    protected void initMonth() {
        month.setItems(numbers(1, 12));
    }

    protected void initDay(int year, int month) {
        day.setItems(numbers(1, daysOf(year, month)));
    }

    /** from..to 的数字 */
    static List<String> numbers(int from, int to) {
        List<String> items = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            items.add(String.valueOf(i));
        }
        return items;
    }

    /** 该年该月（1..12）的天数 */
    static int daysOf(int year, int month) {
        Calendar c = Calendar.getInstance();
        // Clearing first stops the current time's fields from mixing into the computation.
        c.clear();
        // Calendar months start at 0, so month 2 is set as 1. daysOf(y, 2) then returns 29 in a
        // leap year and 28 otherwise.
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
