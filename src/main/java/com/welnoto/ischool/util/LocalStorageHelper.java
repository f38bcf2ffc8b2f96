/*
 * Files go under the app's external files folder, or under the internal files folder when external
 * storage is unavailable, in one subfolder per use.
 */
package com.welnoto.ischool.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * 本地缓存文件：每次调用新建一个文件，失败时返回 null
 */
public class LocalStorageHelper {

    /**
     * 聊天图片，放在发送者的目录下
     */
    public static File createChatImageFile(String fromUid) {
        return create("chat/" + fromUid, ".jpg");
    }

    /**
     * 聊天/附件语音，放在 name 目录下
     */
    public static File createChatAudioFile(String name) {
        return create("chat/" + name, ".amr");
    }

    public static File createTempFile(String suffix) {
        return create("temp", suffix);
    }

    private static File create(String dirName, String suffix) {
        Context ctx = Utils.getContext();
        File base = ctx.getExternalFilesDir(null);
        File dir = new File(base != null ? base : ctx.getFilesDir(), dirName);
        // Creates any missing parent folders. This fails only when the folder is absent and cannot
        // be made.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        try {
            // createTempFile adds random digits after the prefix, so names stay unique even within
            // one millisecond. The file is created empty and is not deleted automatically.
            return File.createTempFile("f" + System.currentTimeMillis(), suffix, dir);
        } catch (IOException e) {
            return null;
        }
    }
}
