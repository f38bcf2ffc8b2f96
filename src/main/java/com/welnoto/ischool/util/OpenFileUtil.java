package com.welnoto.ischool.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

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
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
        return intent;
    }

    /**
     * 有应用能处理这个 Intent
     */
    public static boolean hasAppOpen(Intent intent) {
        return !Utils.getContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
