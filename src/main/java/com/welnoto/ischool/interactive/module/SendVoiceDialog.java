/*
 * Shows one centered text prompt that the caller switches between the recording, release-to-cancel
 * and too-short states. While recording, it redraws the prompt with a volume bar.
 */
package com.welnoto.ischool.interactive.module;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.UnitUtil;

/** 按住说话时的提示：录音中（音量 1..7）、松开取消、时间太短。 */
public class SendVoiceDialog extends Dialog {
    private final TextView mText;
    /**
     * Set while the cancel prompt is shown so volume updates cannot overwrite it;
     * showRecordingPopup clears it.
     */
    private boolean mCancelShown = false;

    public SendVoiceDialog(Context context) {
        super(context);
        mText = new TextView(context);
        int p = UnitUtil.dip2px(24);
        mText.setPadding(p, p, p, p);
        mText.setGravity(Gravity.CENTER);
        mText.setTextColor(context.getResources().getColor(R.color.white1));
        mText.setBackgroundColor(context.getResources().getColor(R.color.transparent_background));
        setContentView(mText);
        // Touches outside must not close the prompt while the user is holding to record.
        setCanceledOnTouchOutside(false);
    }

    public void showRecordingPopup() {
        mCancelShown = false;
        mText.setText("手指上滑，取消发送");
    }

    public void showWantToCancelPopup() {
        mCancelShown = true;
        mText.setText("松开手指，取消发送");
    }

    public void showTooShortPopup() {
        mText.setText("录音时间太短");
    }

    public void updateVoiceLevel(int level) {
        if (!mCancelShown) {
            StringBuilder bars = new StringBuilder("手指上滑，取消发送\n");
            // One bar per level, so level 3 appends three bars; zero or a negative level shows the
            // prompt alone.
            for (int i = 0; i < level; i++) {
                bars.append('▮');
            }
            mText.setText(bars);
        }
    }
}
