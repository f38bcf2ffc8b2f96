package com.welnoto.ischool.util;

import android.content.Intent;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 用其他应用打开本地文件
 */
public class OpenFileUtil {

    /**
     * 按扩展名定类型的查看 Intent（未知扩展名为任意类型）
     */
    public static Intent openFile(String filePath) {
        File file = new File(filePath);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // A name with no dot, or an extension MimeTypeMap does not know, leaves type null. The
        // extension is lower-cased first, so "report.PDF" is looked up as "pdf".
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Another app gets the file through the FileProvider, with read access granted
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(FileProvider.getUriForFile(Utils.getContext(), "com.hkyc.shouxinteacher.ischool.provider", file), type != null ? type : "*/*");
        return intent;
    }

    /**
     * 有应用能处理这个 Intent
     */
    public static boolean hasAppOpen(Intent intent) {
        return !Utils.getContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
