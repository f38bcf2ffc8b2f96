/*
 * Wraps a platform Dialog holding an inflated layout with a title, a message and two buttons,
 * sized to 80% of the screen width. builder() has to run before any setter, because it creates the
 * views and dialog they use; a setter called earlier fails with a NullPointerException. show()
 * decides which buttons and divider to display from the flags the button setters record.
 */
package com.welnoto.ischool.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * Confirm dialog: title, message and up to two buttons. Build with new AlertDialog(ctx).builder(),
 * chain the setters and show(). A button click calls its listener and closes the dialog.
 */
public class AlertDialog {

    private final Context mContext;
    private Dialog mDialog;
    private TextView mTitle;
    private TextView mMsg;
    private Button mNegative;
    private Button mPositive;
    /**
     * Set by the button setters and read by show(), which hides any button that was never
     * configured.
     */
    private boolean mShowPositive;
    private boolean mShowNegative;

    public AlertDialog(Context context) {
        mContext = context;
    }

    public AlertDialog builder() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.widget_alert_dialog, null);
        mTitle = view.findViewById(R.id.alert_title);
        mMsg = view.findViewById(R.id.alert_msg);
        mNegative = view.findViewById(R.id.alert_negative);
        mPositive = view.findViewById(R.id.alert_positive);
        mDialog = new Dialog(mContext, R.style.WidgetDialog);
        // Example: a 1080-pixel-wide screen gives an 864-pixel dialog; the height wraps the
        // content.
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8);
        mDialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public AlertDialog setTitle(String title) {
        mTitle.setText(title);
        // A null or empty title hides the title view instead of leaving a blank row.
        mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        mMsg.setText(msg);
        return this;
    }

    public AlertDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public AlertDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** An empty text shows the default "确定". */
    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        mShowPositive = true;
        setButton(mPositive, TextUtils.isEmpty(text) ? mContext.getString(R.string.widget_ok) : text, listener);
        return this;
    }

    /** An empty text shows the default "取消". */
    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        mShowNegative = true;
        setButton(mNegative, TextUtils.isEmpty(text) ? mContext.getString(R.string.widget_cancel) : text, listener);
        return this;
    }

    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        // The dialog closes after the listener runs, and also when no listener was given.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            mDialog.dismiss();
        });
    }

    public void show() {
        // With no button set, a single "确定" closes the dialog.
        if (!mShowPositive && !mShowNegative) {
            // This sets mShowPositive, so a later show() keeps the same default button.
            setPositiveButton(null, null);
        }
        mPositive.setVisibility(mShowPositive ? View.VISIBLE : View.GONE);
        mNegative.setVisibility(mShowNegative ? View.VISIBLE : View.GONE);
        // The divider between the buttons appears only when both buttons are shown.
        mDialog.findViewById(R.id.alert_button_line)
                .setVisibility(mShowPositive && mShowNegative ? View.VISIBLE : View.GONE);
        mDialog.show();
    }

    public boolean isShowing() {
        // False before builder() has run.
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        // Does nothing before builder() has run.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
