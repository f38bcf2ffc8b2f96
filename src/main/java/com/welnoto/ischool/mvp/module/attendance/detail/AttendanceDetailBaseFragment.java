/*
 * Fragment form of the attendance record screen, built like the activity version but without its
 * own title bar. init shows the date, sets the header column, builds the shared row adapter and
 * creates the presenter that calls back showAttendance or showError. The fragment is registered
 * with EventBus only between onStart and onStop, so date-selection events posted by the host reach
 * it only while it is started. Reload, arrow and date hooks are left empty for subclasses to
 * override.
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
import com.welnoto.ischool.fragment.FragmentBase;
import com.welnoto.ischool.model.AttendanceSignInModel;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.wheel.WheelView;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.List;

/**
 * 考勤记录页的 Fragment 形式（在 NewAttendanceDetailBaseActivity 的页里）：日期栏、记录列表、下拉刷新与日期滚轮；
 * 宿主发 SelectDateEvent 打开日期选择，所以显示期间登记到 EventBus。
 */
public abstract class AttendanceDetailBaseFragment extends FragmentBase implements AttendanceDetailPresenter.View {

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

    /** "yyyy-MM-dd" */
    protected String date;
    /**
     * Declared for subclasses to set and use; nothing in this class reads it.
     */
    protected boolean isEncrypt;
    /**
     * Must be set before init, because the header text and the row binding read it there.
     */
    protected boolean isClassDetail;

    protected WheelView year, month, day;
    protected CommonRecyclerAdapter<AttendanceSignInModel> mAdapter;
    protected AttendanceDetailPresenter mPresenter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_attendance_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTextDate.setText(date);
        mTextDateName.setText(isClassDetail ? "姓名" : "日期");
        mTextStartTime.setVisibility(View.GONE);
        mTextEndTime.setVisibility(View.GONE);
        // Reuses the activity's static row builder, with the host activity as the context.
        mAdapter = AttendanceDetailBaseActivity.newAdapter(getActivity(), isClassDetail);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        // Created at the end of init; subclass loads must come after super.init.
        mPresenter = new AttendanceDetailPresenter(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws on register if neither this class nor a subclass declares a subscriber
        // method, so subclasses must provide one.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop mirrors the registration order and stops events from
        // arriving while the fragment is stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Visibility callbacks required by FragmentBase; they are left empty, so loading is started
     * elsewhere.
     */
    @Override
    protected void onFirstUserVisible() {
    }

    @Override
    protected void onUserVisible() {
    }

    @Override
    protected void onFirstUserInVisible() {
    }

    @Override
    protected void onUserInvisible() {
    }

    public void onClick(View v) {
        // As in the activity, every id except the left arrow is handled as the right arrow.
        if (v.getId() == R.id.attendance_detail_left) {
            clickLeft();
        } else {
            clickRight();
        }
    }

    /**
     * Overrides call this first and then start their request.
     */
    public void onRefresh() {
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
        // Results can arrive after the fragment's views are gone; canUpdateUI guards against that.
        if (!canUpdateUI()) {
            return;
        }
        mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.setData(list);
        // Both a null list and an empty list show the empty-state layout.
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
        // The wheels must be assigned by a subclass first; the item lists come from the activity's
        // static helpers.
        year.setItems(AttendanceDetailBaseActivity.numbers(1950, Calendar.getInstance().get(Calendar.YEAR)));
    }

    protected void initMonth() {
        month.setItems(AttendanceDetailBaseActivity.numbers(1, 12));
    }

    protected void initDay(int year, int month) {
        day.setItems(AttendanceDetailBaseActivity.numbers(1, AttendanceDetailBaseActivity.daysOf(year, month)));
    }
}
