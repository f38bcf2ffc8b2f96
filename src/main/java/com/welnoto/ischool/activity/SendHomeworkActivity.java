/*
 * Reuses the circle composer with the title 发作业 and topic type 2. It also shows a voice button
 * whose label carries the recorded clip's length.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * Posts homework (topic type 2): the circle composer plus one voice clip of at most 60 s.
 */
public class SendHomeworkActivity extends SendCircleActivity {
    public static final int TOPIC_TYPE_HOMEWORK = 2;

    private TextView mVoiceView;

    @Override
    protected String getScreenTitle() {
        return "发作业";
    }

    @Override
    protected int getTopicType() {
        return TOPIC_TYPE_HOMEWORK;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        mVoiceView = findViewById(R.id.send_topic_voice);
        mVoiceView.setVisibility(View.VISIBLE);
        // 60 is the recording cap in seconds, and it is passed to the base voiceClick.
        mVoiceView.setOnClickListener(v -> voiceClick(60, false));
    }

    @Override
    protected void showAudioLayout(String duration) {
        // The base calls this with the clip's length. A duration of 12 gives 语音 12 followed by a
        // double quote mark.
        mVoiceView.setText("语音 " + duration + "\"");
    }
}
