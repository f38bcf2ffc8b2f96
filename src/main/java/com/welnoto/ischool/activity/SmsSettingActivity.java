/*
 * Lets the user choose how an outgoing SMS is signed (teacher, student, both or neither) and
 * whether it is sent now or at a chosen date and time, then returns that choice to the calling
 * screen as an Intent result. init reads the current send time from the launching Intent and the
 * stored sign type from AppConfig, then checks the matching radio button and checkboxes. The
 * widgets' change listeners keep the boolean flags in step with them. The date and time pickers
 * fill the date and time strings. Send2Back runs from the title back button or the hardware back
 * key; it turns the flags and strings into result extras, saves the sign type and finishes.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.philliphsu.bottomsheetpickers.date.BottomSheetDatePickerDialog;
import com.philliphsu.bottomsheetpickers.date.DatePickerDialog;
import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;
import com.philliphsu.bottomsheetpickers.time.grid.GridTimePickerDialog;
import com.welnoto.ischool.R;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.util.KeyboardUtils;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.view.LinearLayoutListItemView;
import com.welnoto.ischool.view.TitleView;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SmsSettingActivity extends ActivityBase implements RadioGroup.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener, BottomSheetTimePickerDialog.OnTimeSetListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "SmsSettingActivity";

    /**
     * Passed to setResult as the result code instead of RESULT_OK, so the caller must compare
     * against this value.
     */
    public static final int RESULT_CODE_SMS = 101;
    /**
     * Keys of the result Intent: the sign type as an int from 0 to 3, a readable summary, the send
     * time as "yyyy-MM-dd HH:mm:ss", and a boolean that is true for immediate sending.
     * RESULT_TIME_SMS is also read from the launching Intent, there in "yyyy-MM-dd HH:mm" form.
     */
    public static final String RESULT_TYPE_SMS = "sms_type";
    public static final String RESULT_STRING_SMS = "sms";
    public static final String RESULT_TIME_SMS = "sms_time";
    public static final String RESULT_TIME_TYPE = "sms_time_type";

    /**
     * These mirror the two checkboxes; only onCheckedChanged(CompoundButton) sets them, and
     * Send2Back reads them.
     */
    private boolean hasTeacherSign = false;
    private boolean hasStudentSign = false;
    /**
     * The radio listener keeps these two mutually exclusive. Because immediate sending is the
     * starting value, the result reports immediate sending when no radio button gets checked in
     * init.
     */
    private boolean isSendNow = true;
    private boolean isSendTime = false;
    /**
     * Holds the current moment, or the passed send time once parsed. The pickers open on its
     * values, and Send2Back falls back to it while date or time is still null.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Result parts in "yyyy-MM-dd" and "HH:mm:ss" form; Send2Back joins them with one space.
     */
    private String date;
    private String time;
    @BindView(R.id.sms_set_title)
    TitleView mTitleView;
    @BindView(R.id.sms_set_check_teacher_sign)
    CheckBox mCheckTeacherSign;
    @BindView(R.id.sms_set_check_student_sign)
    CheckBox mCheckStudentSign;
    @BindView(R.id.sms_set_radio_send_now)
    RadioButton mRadioSendNow;
    @BindView(R.id.sms_set_radio_send_time)
    RadioButton mRadioSendTime;
    @BindView(R.id.sms_set_date)
    LinearLayoutListItemView mItemDate;
    @BindView(R.id.sms_set_time)
    LinearLayoutListItemView mItemTime;
    @BindView(R.id.sms_set_radioGroup)
    RadioGroup mRadioGroup;

    private String msgSendTime;
    /**
     * Summary text built in Send2Back and returned under RESULT_STRING_SMS.
     */
    private StringBuilder sbf;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_sms_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        sbf = new StringBuilder();
        mTitleView.setTitle("短信设置");
        mTitleView.setLeftButtonText(getResourceString(R.string.icon_back));
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Send2Back();
            }
        });

        // This is registered before any radio button is checked below, so those setChecked calls
        // run onCheckedChanged, which sets the send flags and shows or hides the date and time
        // rows.
        mRadioGroup.setOnCheckedChangeListener(this);

        // Registered before setSmsSetting runs at the end of init, so restoring the saved sign
        // type also updates hasTeacherSign and hasStudentSign.
        mCheckTeacherSign.setOnCheckedChangeListener(this);
        mCheckStudentSign.setOnCheckedChangeListener(this);
        //时间： yyyy-MM-dd HH:mm
        msgSendTime = getIntent().getStringExtra(RESULT_TIME_SMS);
        // A null extra leaves both radio buttons as the layout has them and leaves date and time
        // null. An empty string means immediate sending; a non-empty one is a scheduled time.
        if (msgSendTime != null) {
            if (msgSendTime.isEmpty()) {//立即发送
                // Immediate sending still fills date, time and both labels with the current
                // moment, so switching to scheduled sending already shows them.
                mRadioSendNow.setChecked(true);
                date = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd");
                time = TimeUtils.date2String(calendar.getTime(), "HH:mm:ss");
                mItemDate.setRightText(DateFormat.getDateFormat(this).format(calendar.getTime()));
                mItemTime.setRightText(DateFormat.getTimeFormat(this).format(calendar.getTime()));
            } else {//定时发送
                mRadioSendTime.setChecked(true);
                // Parses the "yyyy-MM-dd HH:mm" value into the shared calendar so the labels and
                // both pickers start from it; the seconds in time come out as 00.
                calendar.setTime(TimeUtils.string2Date(msgSendTime, "yyyy-MM-dd HH:mm"));

                date = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd");
                time = TimeUtils.date2String(calendar.getTime(), "HH:mm:ss");
                mItemDate.setRightText(DateFormat.getDateFormat(this).format(calendar.getTime()));
                mItemTime.setRightText(DateFormat.getTimeFormat(this).format(calendar.getTime()));
            }
        }


        mItemDate.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object args) {
                selectDate();
            }
        });
        mItemTime.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object args) {
                selectTime();
            }
        });

        setSmsSetting();
    }

    /**
     * Restores the checkboxes from the stored code: 0 neither, 1 teacher only, 2 student only, 3
     * both. Any other value leaves them untouched.
     */
    private void setSmsSetting() {
        int smsSign = AppConfig.getInstance().getSmsSignType();
        switch (smsSign) {
            case 0:
                mCheckTeacherSign.setChecked(false);
                mCheckStudentSign.setChecked(false);
                break;
            case 1:
                mCheckTeacherSign.setChecked(true);
                mCheckStudentSign.setChecked(false);
                break;
            case 2:
                mCheckTeacherSign.setChecked(false);
                mCheckStudentSign.setChecked(true);
                break;
            case 3:
                mCheckTeacherSign.setChecked(true);
                mCheckStudentSign.setChecked(true);
                break;
        }
    }

    /**
     * Builds the result and finishes. The sign code is worked out in steps: with both boxes ticked
     * it becomes 1, then 2, then 3, which matches the codes setSmsSetting reads back. It is also
     * saved to AppConfig so the next opening restores it.
     */
    private void Send2Back() {
        int signType = 0;
        if (hasTeacherSign) {
            sbf.append("教师签名 ");
            signType = 1;
        }
        if (hasStudentSign) {
            sbf.append("学生签名 ");
            signType = 2;
        }
        if (hasStudentSign && hasTeacherSign) {
            signType = 3;
        }


        Intent intent = new Intent();
        // Only one of the two flags is true, so RESULT_TIME_TYPE gets one value: true for
        // immediate, false for scheduled. With both boxes ticked and immediate sending, the
        // summary reads "教师签名 学生签名 即时发送".
        if (isSendNow) {
            sbf.append("即时发送");
            intent.putExtra(RESULT_TIME_TYPE, true);
        }
        if (isSendTime) {
            sbf.append("定时发送");
            intent.putExtra(RESULT_TIME_TYPE, false);
        }

        AppConfig.getInstance().setSmsSignType(signType);
        intent.putExtra(RESULT_TYPE_SMS, signType);
        // If no date or time has been set, this falls back to the calendar, which happens when the
        // launching Intent had no time extra. Either way the value has the form "yyyy-MM-dd
        // HH:mm:ss".
        intent.putExtra(RESULT_TIME_SMS, (date != null ? date : TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd"))
                + " " + (time != null ? time : TimeUtils.date2String(calendar.getTime(), "HH:mm:ss")));
        intent.putExtra(RESULT_STRING_SMS, sbf.toString());

        setResult(RESULT_CODE_SMS, intent);
        finish();
    }

    /**
     * Hides the soft keyboard and opens a grid time picker on the calendar's hour and minute. It
     * uses 24-hour mode when the device does, and the choice arrives in onTimeSet.
     */
    private void selectTime() {
        KeyboardUtils.hideSoftInput(this);
        GridTimePickerDialog.newInstance(
                this,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(this)
        ).show(getSupportFragmentManager(), TAG);
    }

    /**
     * Opens the bottom-sheet date picker on the calendar's date. Calendar.MONTH is zero-based, and
     * onDateSet passes the returned month straight back into Calendar.MONTH.
     */
    private void selectDate() {
        KeyboardUtils.hideSoftInput(this);
        BottomSheetDatePickerDialog.newInstance(this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH))
                .show(getSupportFragmentManager(), TAG);
    }

    /**
     * Shows the date and time rows only for scheduled sending and flips the two send flags. Any
     * other id changes nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.sms_set_radio_send_now:
                mItemDate.setVisibility(View.GONE);
                mItemTime.setVisibility(View.GONE);
                isSendNow = true;
                isSendTime = false;
                break;
            case R.id.sms_set_radio_send_time:
                mItemDate.setVisibility(View.VISIBLE);
                mItemTime.setVisibility(View.VISIBLE);
                isSendNow = false;
                isSendTime = true;
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // A fresh calendar set to the current moment, with only its date fields replaced. The
        // shared calendar is left as it was, so only date carries this choice to Send2Back.
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        date = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd");
        LogUtils.a("tester", date);
        mItemDate.setRightText(DateFormat.getDateFormat(this).format(calendar.getTime()));
    }


    @Override
    public void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute) {
        // Only hour and minute are replaced on a fresh calendar. The label uses the device's time
        // format, while time keeps the fixed "HH:mm:ss" form for the result.
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        mItemTime.setRightText(DateFormat.getTimeFormat(this).format(calendar.getTime()));
        time = TimeUtils.date2String(calendar.getTime(), "HH:mm:ss");
    }


    /**
     * Reads both boxes on every change instead of using isChecked, so each flag matches its own
     * box whichever one fired.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mCheckStudentSign.isChecked()) {
            hasStudentSign = true;
        } else {
            hasStudentSign = false;
        }
        if (mCheckTeacherSign.isChecked()) {
            hasTeacherSign = true;
        } else {
            hasTeacherSign = false;
        }
    }

    /**
     * Back is consumed and routed to Send2Back, so the caller always gets a result; other keys get
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Send2Back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
