/*
 * Shows one update prompt at a time, held in the static sDialog. The confirm button creates a temp
 * .apk file and opens DownloadFile's download dialog for the update URL. The optional later button
 * calls the cancel listener. The prompt cannot be cancelled with back or an outside touch, so the
 * user has to pick a button.
 */
package com.welnoto.ischool.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.LoginUser;

import java.io.File;

/**
 * 新版本提示：更新则下载安装包，放弃则通知调用方
 */
public class UpdateUtil {

    private static AlertDialog sDialog;

    /**
     * @param force 强制更新时没有“以后再说”
     */
    public static void showUpDateDialog(final LoginUser.UpdateInfo update, final Activity activity, boolean force,
                                        final DownloadFile.CancelListenter listener) {
        // Closes any prompt still showing, so a second call does not stack dialogs.
        dismissUpDateDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_dialog_title, update.version))
                .setMessage(update.description)
                .setCancelable(false)
                .setPositiveButton(R.string.update_dialog_confirm, (dialog, which) -> {
                    File file = LocalStorageHelper.createTempFile(".apk");
                    if (file == null) {
                        // Without a temp file nothing is downloaded, and the cancel listener is
                        // not called.
                        ToastyUtil.showError(activity.getString(R.string.download_failed));
                        return;
                    }
                    new DownloadFile(activity, file.getPath()).showDownloadDiaglog(update.url);
                });
        if (!force) {
            builder.setNegativeButton(R.string.update_dialog_later, (dialog, which) -> {
                if (listener != null) {
                    listener.cancel();
                }
            });
        }
        sDialog = builder.show();
    }

    public static void dismissUpDateDialog() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        // The field is cleared even when the dialog is already hidden, so the static field no
        // longer keeps the dialog reachable.
        sDialog = null;
    }
}
