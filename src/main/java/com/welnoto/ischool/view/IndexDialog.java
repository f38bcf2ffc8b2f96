package com.welnoto.ischool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welnoto.ischool.R;

/**
 * Full-screen splash shown over the login screen at start and during auto-login.
 */
public class IndexDialog extends Dialog {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public IndexDialog(Context context) {
        super(context, R.style.WidgetSplash);
        setContentView(R.layout.widget_index_dialog);
        setCancelable(false);
    }

    /** Closes the splash after the given milliseconds, if it is still showing then. */
    public void delayDismiss(long ms) {
        mHandler.postDelayed(() -> {
            if (isShowing()) {
                dismiss();
            }
        }, ms);
    }
}
