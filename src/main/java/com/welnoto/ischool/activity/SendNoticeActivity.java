/*
 * Adds an SMS button to the circle composer, with the title 发通知 and topic type 1. The button opens
 * SmsSettingActivity preset with the current schedule. The result updates the inherited SMS fields
 * through getDataFromSms and relabels the button.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * Posts a notice (topic type 1): the circle composer plus the SMS options chosen in
 * SmsSettingActivity (signature, send now or at a time).
 */
public class SendNoticeActivity extends SendCircleActivity {
    public static final int TOPIC_TYPE_NOTICE = 1;
    /**
     * Separates the SMS settings result from the parent's requests in onActivityResult.
     */
    private static final int REQUEST_CODE_SMS = 28;

    private TextView mSmsView;

    @Override
    protected String getScreenTitle() {
        return "发通知";
    }

    @Override
    protected int getTopicType() {
        return TOPIC_TYPE_NOTICE;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        mSmsView = findViewById(R.id.send_topic_sms);
        mSmsView.setVisibility(View.VISIBLE);
        mSmsView.setOnClickListener(v -> {
            // A scheduled time is passed cut to its first 16 characters. When sending now, or when
            // the time is shorter than 16 characters, the empty string is passed instead.
            Intent intent = new Intent(this, SmsSettingActivity.class);
            // "" opens the settings at "send now"
            intent.putExtra(SmsSettingActivity.RESULT_TIME_SMS, isNowSend || msgSendTime.length() < 16 ? "" : msgSendTime.substring(0, 16));
            startActivityForResult(intent, REQUEST_CODE_SMS);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SMS && resultCode == SmsSettingActivity.RESULT_CODE_SMS && data != null) {
            // The chosen options are stored in the inherited fields that later sends read; the
            // summary string becomes the button label.
            getDataFromSms(data);
            mSmsView.setText(data.getStringExtra(SmsSettingActivity.RESULT_STRING_SMS));
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
