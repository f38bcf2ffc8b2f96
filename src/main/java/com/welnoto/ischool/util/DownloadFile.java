/*
 * Downloads an installer package to a fixed local path while a progress dialog is shown. When the
 * download finishes it dismisses the dialog and opens the system installer on the file. On failure
 * it dismisses the dialog and shows an error toast.
 */
package com.welnoto.ischool.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.welnoto.ischool.R;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.net.volley.DataDownloader;

import java.io.File;

/**
 * 下载安装包：下载时显示进度框，下载完成后打开安装界面
 */
public class DownloadFile {

    /**
     * 用户放弃更新
     */
    public interface CancelListenter {
        void cancel();
    }

    private final Activity mActivity;
    private final String mLocalPath;

    /**
     * localPath must lie inside a path that the FileProvider shares, or getUriForFile throws
     * IllegalArgumentException when the download completes.
     */
    public DownloadFile(Activity activity, String localPath) {
        mActivity = activity;
        mLocalPath = localPath;
    }

    public void showDownloadDiaglog(String url) {
        final ProgressDialog dialog = new ProgressDialog(mActivity);
        dialog.setMessage(mActivity.getString(R.string.download_progress));
        // The dialog cannot be cancelled, so back or outside taps do not close it. Only the
        // download callback dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        final File file = new File(mLocalPath);
        DataDownloader.downloadFileAsync(url, file, new IAsyncCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The installer reads the package through the FileProvider; the flag below grants it
                intent.setDataAndType(FileProvider.getUriForFile(mActivity, "com.hkyc.shouxinteacher.ischool.provider", file), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mActivity.startActivity(intent);
            }

            @Override
            public void onError(ErrorInfo error) {
                dialog.dismiss();
                ToastyUtil.showError(mActivity.getString(R.string.download_failed));
            }
        });
    }
}
