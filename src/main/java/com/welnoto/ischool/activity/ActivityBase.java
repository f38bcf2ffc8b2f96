package com.welnoto.ischool.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.welnoto.ischool.R;
import com.welnoto.ischool.extension.EditTextExtensionKt;

/**
 * Base of the app's screens: content view, ButterKnife binding, status bar, loading and warning dialogs.
 * onCreate runs beforeInit(), then sets the content view, binds the views and runs init().
 */
public abstract class ActivityBase extends SlidingActivity {
    /** Shown by showLoading, closed by stopLoading; cancelling it runs cancelAsyncTask(). */
    protected Dialog mLoadingDialog;

    protected abstract int getContentViewLayoutID();

    protected abstract void init(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beforeInit();
        // beforeInit may close a screen that has nothing to show
        if (isFinishing()) {
            return;
        }
        if (translucentStatusBar()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setStatusBarColor(setStatusBarColor());
        }
        setContentView(getContentViewLayoutID());
        ButterKnife.bind(this);
        init(savedInstanceState);
    }

    /** Runs before the content view is set (reads the intent, loads libraries). */
    protected void beforeInit() {
    }

    /** true: the content draws under a translucent status bar. */
    protected boolean translucentStatusBar() {
        return false;
    }

    /** The status bar colour. */
    protected int setStatusBarColor() {
        return getResourceColor(R.color.main_color);
    }

    protected int getResourceColor(int colorRes) {
        return ContextCompat.getColor(this, colorRes);
    }

    protected String getResourceString(int strRes) {
        return getString(strRes);
    }

    protected Drawable getResourceDrawable(int drawableRes) {
        return ContextCompat.getDrawable(this, drawableRes);
    }

    /** false once the screen is closing: async results must not touch its views. */
    public boolean canUpdateUI() {
        return !isFinishing() && !isDestroyed();
    }

    public void showLoading(Context ctx) {
        if (mLoadingDialog == null) {
            ProgressDialog dialog = new ProgressDialog(ctx);
            dialog.setMessage(getString(R.string.base_loading));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(d -> cancelAsyncTask());
            mLoadingDialog = dialog;
        }
        if (canUpdateUI() && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void stopLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /** Run when the user cancels the loading dialog; screens stop their requests here. */
    protected void cancelAsyncTask() {
    }

    /** A warning whose OK button runs clickOK() (e.g. open the app's settings for a permission). */
    public void showWarningDialogBase(String msg) {
        if (!canUpdateUI()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> clickOK())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** OK of the warning dialog. */
    protected void clickOK() {
    }

    public void showSKB(EditText v) {
        EditTextExtensionKt.showSKB(v);
    }

    /** Closes all of the app's screens. */
    public void exitProgram() {
        exitProgram(false);
    }

    /** @param killProcess also end the process (the user refused the privacy terms) */
    public void exitProgram(boolean killProcess) {
        finishAffinity();
        if (killProcess) {
            Process.killProcess(Process.myPid());
        }
    }
}
