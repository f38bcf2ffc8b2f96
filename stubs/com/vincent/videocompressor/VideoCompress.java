// Stands in for VideoCompressor (com.vincent.videocompressor): no transcoder here, so "compressing" copies
// the video to the destination on a worker thread; progress and the outcome are reported on the main thread.
package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideoMedium(String srcPath, String destPath, CompressListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        listener.onStart();
        new Thread(() -> {
            try {
                Files.copy(new File(srcPath).toPath(), new File(destPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
                main.post(() -> {
                    listener.onProgress(100f);
                    listener.onSuccess();
                });
            } catch (IOException | RuntimeException e) {
                main.post(listener::onFail);
            }
        }, "VideoCompress").start();
    }
}
