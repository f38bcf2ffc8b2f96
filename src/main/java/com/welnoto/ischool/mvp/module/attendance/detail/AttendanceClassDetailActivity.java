/*
 * Shows one class's attendance sign-in list for a chosen day, lets the user step through days or
 * pick a date, and opens a per-student popup. beforeInit resolves the class id, the id string sent
 * to the presenter, the date and the encrypted flag from the launching intent. init then registers
 * this activity as the row click listener and asks the presenter for data. Every date change goes
 * back through onRefresh with those same three values. A row click builds a bottom popup whose
 * buttons call the student, open their record, or close it, all through the shared popupWindow
 * field.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.AttendanceSignInModel;
import com.welnoto.ischool.model.ClassInfoModel;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.wheel.WheelView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AttendanceClassDetailActivity extends AttendanceDetailBaseActivity implements
        ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {

    /**
     * Set only when the activity is launched with a classInfo extra; finding it is what switches
     * the screen into encrypted mode.
     */
    private ClassInfoModel classInfoModel;
    /**
     * Class identifier passed to the presenter: the model's own string in encrypted mode,
     * otherwise the numeric classId turned into text.
     */
    private String classSid;
    /**
     * Stays -1 when no launch source supplies an id, which beforeInit treats as a reason to finish
     * the activity.
     */
    private long classId = -1;

    /**
     * Holds the most recently shown popup so its buttons and the outside-touch interceptor can
     * dismiss it.
     */
    private PopupWindow popupWindow;

    /**
     * Written by the phone button just before callPhone reads it.
     */
    private String mobile;

    /**
     * Seconds since the epoch from the command argument; the default is the current time in
     * milliseconds divided by 1000.
     */
    private long longDate;

    @Override
    protected void beforeInit() {
        super.beforeInit();

        // Launch sources are tried in order. First comes a command argument carrying gid, cname
        // and date. Next is a ClassInfoModel extra, which turns on encrypted mode. Last is the
        // group last selected in RuntimeConfig. Only the first source can set a day other than
        // today.
        CommandArgument arg = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if(null != arg){
            classId = arg.getArg("gid", -1L);
            title = arg.getArg("cname", "我的考勤");
            longDate = arg.getArg("date", new Date().getTime() / 1000);
            date = TimeUtils.getStrDate(longDate);
            classSid = classId + "";
        }else{
            classInfoModel = (ClassInfoModel) getIntent().getSerializableExtra("classInfo");
            if (null != classInfoModel) {//加密
                title = classInfoModel.class_name;
                classSid = classInfoModel.classsid;
                classId = classInfoModel.classid;
                isEncrypt = true;
            } else {//非加密
                title = RuntimeConfig.getInstance().getLastSelectedGroup().nickName;
                classId = RuntimeConfig.getInstance().getLastSelectedGroup().gid;
                classSid = classId + "";
            }
            date = TimeUtils.getStrDate(new Date().getTime() / 1000);
        }

        // A -1 id means no usable class id was found, so the activity is asked to finish.
        if(classId == -1){
            finish();
        }
        isClassDetail = true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        // Row clicks reach onClick with the tapped position, which indexes mAdapter.mData.
        mAdapter.setOnClickWithPositionListener(this);

        // Relies on classSid, date and isEncrypt having been prepared in beforeInit.
        mPresenter.loadClassDetailData(classSid, date, isEncrypt);
    }

    @Override
    public void onClick(View v, int position, CommonRecyclerHolder item) {
        // Each click builds a fresh view and popup for the tapped record, replacing the previous
        // popupWindow reference.
        View view = getDetailMoreView(mAdapter.mData.get(position));

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);// 获取焦点，否则无法点击
        popupWindow.setTouchable(true); // 设置popupwindow可点击
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true); // 设置popupwindow外部可点击
        // Outside touches dismiss the popup and are consumed; every other touch returns false so
        // the popup handles it normally.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 如果点击了popupwindow的外部，popupwindow也会消失
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        //显示popupwindow
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private View getDetailMoreView(AttendanceSignInModel attendanceSignInModel) {
        // Inflated with a null parent because the view becomes the content of a PopupWindow, not
        // part of this activity's layout.
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.attendance_detail_class_item_more, null, false);

        TextView name = (TextView) view.findViewById(R.id.attendance_detail_more_name);
        TextView phone = (TextView) view.findViewById(R.id.attendance_detail_more_phone);
        TextView remark = (TextView) view.findViewById(R.id.attendance_detail_more_remark);
        Button ok = (Button) view.findViewById(R.id.attendance_detail_more_ok);
        Button cancel = (Button) view.findViewById(R.id.attendance_detail_more_cancel);

        name.setText(attendanceSignInModel.getUname());
        phone.setText(attendanceSignInModel.getMobile());

        // An empty or null remark shows a fixed normal-attendance message instead.
        if (TextUtils.isEmpty(attendanceSignInModel.getRemark())) {
            remark.setText("出勤正常");
        } else {
            remark.setText(attendanceSignInModel.getRemark());
        }

        /**
         * 拨打电话(直接拨打电话)
         */
        phone.setOnClickListener(v -> {

            // The toast appears even when the number is empty. The call is placed only when mobile
            // is non-empty, and the popup is dismissed either way.
            ToastyUtil.showInfo("即将拨出" + attendanceSignInModel.getUname() + "的号码：" + attendanceSignInModel.getMobile());

            // Stored in the field because callPhone takes no argument and reads mobile.
            mobile = attendanceSignInModel.getMobile();

            if (null != mobile && !TextUtils.isEmpty(mobile)) {
               callPhone();
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        });

        /**
         * 查看详情
         */
        ok.setOnClickListener(v -> {
            // The popup closes first. In encrypted mode the user only sees an error toast.
            // Otherwise AttendanceDetailActivity opens with the class id plus the record's uid,
            // own date and name.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }

            if(isEncrypt){
                ToastyUtil.showError("您好，校长暂时无法查看学生详细考勤记录");
            }else {
                Intent intent = new Intent(this, AttendanceDetailActivity.class);
                intent.putExtra("com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.CLASSID", classId);
                intent.putExtra("com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.UID", attendanceSignInModel.getUid());
                intent.putExtra("com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.DATE", attendanceSignInModel.getDate());
                intent.putExtra("com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.NAME", attendanceSignInModel.getUname());
                startActivity(intent);
            }
        });

        /**
         * 取消点击事件
         */
        cancel.setOnClickListener(v -> {

            // Only closes the popup; no state changes.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        });

        return view;
    }

    private void callPhone() {
        // Hands the stored number and this activity as context to IntentUtil.
        IntentUtil.call(this,mobile);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Reloads for the current date, so every date change below ends in this call.
        mPresenter.loadClassDetailData(classSid, date, isEncrypt);
    }

    @Override
    public void clickLeft() {
        super.clickLeft();

        // Moves the date string back one day, shows it, then reloads; clickRight mirrors this one
        // day forward.
        date = TimeUtils.getSpecifiedDayBefore(date);
        mTextDate.setText(date);
        onRefresh();
    }

    @Override
    public void clickRight() {
        super.clickRight();

        date = TimeUtils.getSpecifiedDayAfter(date);
        mTextDate.setText(date);
        onRefresh();
    }

    @Override
    public void showDateDialog() {
        super.showDateDialog();

        // Today's year, one-based month and day seed the wheels' starting positions.
        Calendar c = Calendar.getInstance();
        int curYear = c.get(Calendar.YEAR);
        int curMonth = c.get(Calendar.MONTH) + 1;//通过Calendar算出的月数要+1
        int curDate = c.get(Calendar.DATE);

        final AlertDialog dialog = new AlertDialog.Builder(this,
                R.style.dialog_style).create();
        // The dialog is shown before its window gets the custom content, full-width size,
        // animation and bottom gravity.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.attendance_detail_date_layout);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);
        window.setGravity(Gravity.BOTTOM);
        // 年
        year = (WheelView) window.findViewById(R.id.new_year);
        // Wheel indices are offsets: the year index is the year minus 1950, the month index is the
        // month minus 1, and the day index is the day minus 1. initDay receives today's year and
        // month.
        initYear();
        // 月
        month = (WheelView) window.findViewById(R.id.new_month);
        initMonth();
        // 日
        day = (WheelView) window.findViewById(R.id.new_day);
        initDay(curYear, curMonth);

        // 年份滚轮从 1950 年开始
        year.setCurrentItem(curYear - 1950);
        month.setCurrentItem(curMonth - 1);
        day.setCurrentItem(curDate - 1);
        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);

        TextView bt_set = (TextView) window.findViewById(R.id.set);
        TextView bt_cancel = (TextView) window.findViewById(R.id.cancel);
        bt_set.setOnClickListener(v -> {
            // Adds the offsets back and zero-pads, so month index 2 and day index 4 give "-03-05"
            // in the year-month-day string. The string is then shown and reloaded.
            date = String.format(Locale.CHINA,"%04d-%02d-%02d",year.getCurrentItem()+ 1950,
                    month.getCurrentItem()+1,day.getCurrentItem()+1);
            mTextDate.setText(date);
            onRefresh();
            dialog.cancel();
        });
        bt_cancel.setOnClickListener(v -> dialog.cancel());

        LinearLayout viewNone = (LinearLayout) window.findViewById(R.id.view_none);
        // Any touch on view_none cancels the dialog; returning false leaves the touch unconsumed.
        viewNone.setOnTouchListener((v, event) -> {
            dialog.cancel();
            return false;
        });
    }
}
