/*
 * Builds a non-cancelable progress dialog holding a spinner and a text from a string resource,
 * then updates that text with a percentage and finally closes it. showLoading has to run first,
 * since updateProgress and dismiss work on the text view and the dialog it stores.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnoto.ischool.R;

import java.util.Locale;

/**
 * Progress dialog with a text and a percentage (e.g. while a video is compressed).
 */
public class LottieLoading {

    private final int mTextResId;
    private Dialog mDialog;
    private TextView mText;

    public LottieLoading(int textResId) {
        mTextResId = textResId;
    }

    /** Builds the dialog; the caller shows it. The animation resource is not played here. */
    public Dialog showLoading(Activity activity, int rawRes) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(R.drawable.widget_dialog_bg);
        int pad = (int) (24 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(activity));
        mText = new TextView(activity);
        // An int passed to setText is taken as a string resource id.
        mText.setText(mTextResId);
        layout.addView(mText);
        mDialog = new Dialog(activity, R.style.WidgetDialog);
        mDialog.setContentView(layout);
        mDialog.setCancelable(false);
        return mDialog;
    }

    /** percent: 0-100. */
    public void updateProgress(float percent) {
        if (mText != null) {
            // The percentage is cut off, not rounded, so 45.9 shows the resource text followed by
            // 45%.
            mText.setText(String.format(Locale.getDefault(), "%s %d%%",
                    mText.getContext().getString(mTextResId), (int) percent));
        }
    }

    public void dismiss() {
        // Does nothing before showLoading has run, or when the dialog is not showing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
