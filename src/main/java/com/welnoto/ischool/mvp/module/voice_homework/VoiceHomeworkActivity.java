/*
 * Toggles AmrRecorder with a single button, while the recorder's listener drives the screen.
 * onStart relabels the button, onDurationChanged updates an mm:ss timer, onError resets the state
 * and shows the message, and onComplete sets the result and closes. mRecording holds what
 * startRecord returned until a callback clears it, so each tap either stops the recording or
 * starts a new temp file. onDestroy stops a recording that is still running.
 */
package com.welnoto.ischool.mvp.module.voice_homework;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.media.AmrRecorder;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.io.File;
import java.util.Locale;

/**
 * Records one voice clip of at most "type" seconds: a tap starts, a second tap (or the limit)
 * stops. Returns the file under RESULT_AUDIO and its length under RESULT_TIME.
 */
public class VoiceHomeworkActivity extends ActivityBase {
    public static final String RESULT_AUDIO = "com.welnoto.ischool.mvp.module.voice_homework.VoiceHomeworkActivity.RESULT_AUDIO";
    public static final String RESULT_TIME = "com.welnoto.ischool.mvp.module.voice_homework.VoiceHomeworkActivity.RESULT_TIME";

    /**
     * One recorder for the whole screen. Its listener is attached in init.
     */
    private final AmrRecorder mRecorder = new AmrRecorder();
    private File mAudioFile;
    private TextView mTimeView;
    private TextView mRecordButton;
    /**
     * True only between a successful startRecord and the next onComplete or onError.
     */
    private boolean mRecording;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_voice_homework;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleView titleView = findViewById(R.id.voice_title);
        titleView.setTitle("语音");
        titleView.setLeftButtonAsFinish(this);
        mTimeView = findViewById(R.id.voice_time);
        mRecordButton = findViewById(R.id.voice_record);
        // mListener is a field initializer, so it already exists when init runs.
        mRecorder.setRecorderListener(mListener);
        // The "type" extra is the maximum length in seconds, 60 when it is absent.
        int maxDuration = getIntent().getIntExtra("type", 60);
        mRecordButton.setOnClickListener(v -> {
            if (mRecording) {
                // mRecording is not cleared here. The recorder's onComplete or onError clears it.
                mRecorder.stopRecord();
            } else {
                // Each start gets a new temp file, so a retry after an error does not write into
                // the old one.
                mAudioFile = LocalStorageHelper.createTempFile(".amr");
                // If startRecord reports failure, mRecording stays false and the next tap tries to
                // start again.
                mRecording = mRecorder.startRecord(mAudioFile.getAbsolutePath(), maxDuration);
            }
        });
    }

    private final AmrRecorder.RecorderListener mListener = new AmrRecorder.RecorderListener() {
        @Override
        public void onStart() {
            mRecordButton.setText("停止");
        }

        @Override
        public void onError(String errorMsg) {
            mRecording = false;
            mRecordButton.setText("录音");
            ToastyUtil.showError(errorMsg);
        }

        @Override
        public void onComplete(int duration) {
            mRecording = false;
            Intent data = new Intent();
            // File is Serializable, so the file itself travels in the intent.
            data.putExtra(RESULT_AUDIO, mAudioFile);
            // The length is sent as a String, so the receiver has to read it with getStringExtra.
            data.putExtra(RESULT_TIME, String.valueOf(duration));
            setResult(RESULT_OK, data);
            finish();
        }

        @Override
        public void onDurationChanged(int duration) {
            // Whole seconds split into minutes and seconds: 75 shows as 01:15.
            mTimeView.setText(String.format(Locale.CHINA, "%02d:%02d", duration / 60, duration % 60));
        }

        @Override
        public void onVolumeLevelChanged(int level) {
        }
    };

    @Override
    protected void onDestroy() {
        // Stops only a recording that is running, so a closed screen does not leave the recorder
        // going.
        if (mRecording) {
            mRecorder.stopRecord();
        }
        super.onDestroy();
    }
}
