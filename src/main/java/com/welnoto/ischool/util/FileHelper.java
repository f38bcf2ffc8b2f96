/*
 * Any state other than mounted or mounted read-only, such as removed or unmounted, counts as no
 * storage.
 */
package com.welnoto.ischool.util;

import android.os.Environment;

/**
 * 外部存储状态
 */
public class FileHelper {

    /**
     * 0 无外部存储，1 只读，2 可写
     */
    public static int hasExternalStorage() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return 2;
        }
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ? 1 : 0;
    }
}
