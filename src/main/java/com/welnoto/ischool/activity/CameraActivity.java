/*
 * Opens the camera for one capture and sends the resulting file back to the caller. onResume opens
 * the camera and hands it to the preview view, surfaceCreated starts the preview once the surface
 * exists, and onPause releases the recorder and then the camera, so each resume opens the camera
 * again. Without EXTRA_ONLY_VIDEO a tap takes a JPEG through takePicture; with it, taps start and
 * stop a MediaRecorder that drives the unlocked camera. Both paths end in returnFile. Save and
 * record failures show a toast and keep the screen open; only a camera that cannot be opened
 * closes it.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.CameraPreview;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a photo (a tap) or records a video (a tap starts, a second tap or the time limit stops).
 * Returns RESULT_OK with "media_type" (0 photo, 1 video), "files_path" and "files_uri".
 */
public class CameraActivity extends ActivityBase implements SurfaceHolder.Callback {
    /**
     * Intent extra. When true, the shutter records video. When absent, the screen can only take
     * photos.
     */
    public static final String EXTRA_ONLY_VIDEO = "only_video";
    /**
     * Intent extra giving the recording limit in seconds. It defaults to 30 and is multiplied by
     * 1000 for MediaRecorder.
     */
    public static final String EXTRA_MAX_DURATION = "max_duration";
    public static final String RESULT_MEDIA_TYPE = "media_type";
    public static final String RESULT_FILES_PATH = "files_path";
    public static final String RESULT_FILES_URI = "files_uri";
    public static final int MEDIA_TYPE_PHOTO = 0;
    public static final int MEDIA_TYPE_VIDEO = 1;

    private CameraPreview mPreview;
    private TextView mShutter;
    /**
     * Opened in onResume and released in onPause. It is null while paused and also after a failed
     * open.
     */
    private Camera mCamera;
    /**
     * Non-null from startRecord until releaseRecorder. The shutter listener uses this to choose
     * between starting and stopping a recording.
     */
    private MediaRecorder mRecorder;
    private File mVideoFile;
    private boolean mOnlyVideo;
    private int mMaxDuration;
    /**
     * Blocks a second photo tap until the picture callback has run. It is cleared after a failed
     * save and in onPause.
     */
    private boolean mCapturing;

    /** Records one video of at most 30 s. */
    public static void startOnlyVideo(Activity activity, int requestCode) {
        startOnlyVideo(activity, requestCode, 30);
    }

    /**
     * Example: maxDurationSec 15 reaches MediaRecorder as setMaxDuration(15000).
     */
    public static void startOnlyVideo(Activity activity, int requestCode, int maxDurationSec) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(EXTRA_ONLY_VIDEO, true);
        intent.putExtra(EXTRA_MAX_DURATION, maxDurationSec);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_camera;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mOnlyVideo = getIntent().getBooleanExtra(EXTRA_ONLY_VIDEO, false);
        // Uses the same 30 s default as startOnlyVideo, for callers that set only
        // EXTRA_ONLY_VIDEO.
        mMaxDuration = getIntent().getIntExtra(EXTRA_MAX_DURATION, 30);
        mPreview = findViewById(R.id.camera_preview);
        mShutter = findViewById(R.id.camera_shutter);
        mShutter.setText(mOnlyVideo ? "录像" : "拍照");
        // In video mode the first tap finds mRecorder null and starts a recording. The next tap
        // finds the recorder and stops it.
        mShutter.setOnClickListener(v -> {
            if (!mOnlyVideo) {
                takePhoto();
            } else if (mRecorder == null) {
                startRecord();
            } else {
                stopRecord();
            }
        });
        findViewById(R.id.camera_cancel).setOnClickListener(v -> finish());
        // The camera is attached in surfaceCreated, because setPreviewDisplay needs a surface that
        // already exists.
        mPreview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws a RuntimeException when the camera cannot be opened, for example
            // when another app holds it. The screen then closes with an error toast.
            mCamera = Camera.open();
            mPreview.setCamera(mCamera);
        } catch (RuntimeException e) {
            ToastyUtil.showError("无法打开相机");
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The recorder is released first so that releaseRecorder can lock the camera again while
        // mCamera is still set.
        releaseRecorder();
        // A photo still in progress is dropped along with the camera, so the guard is reset for
        // the next resume.
        mCapturing = false;
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (mCamera != null) {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void takePhoto() {
        if (mCapturing) {
            return;
        }
        mCapturing = true;
        // Only the JPEG callback is passed. The bytes go to a new temp file. On a failed write the
        // preview is restarted, because the camera stops it after a picture, and the guard is
        // cleared so the user can try again.
        mCamera.takePicture(null, null, (data, camera) -> {
            File file = LocalStorageHelper.createTempFile(".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
                returnFile(MEDIA_TYPE_PHOTO, file);
            } catch (Exception e) {
                ToastyUtil.showError("保存照片失败");
                camera.startPreview();
                mCapturing = false;
            }
        });
    }

    private void startRecord() {
        // The output file is created before the recorder is configured, so stopRecord can delete
        // it if stopping fails.
        mVideoFile = LocalStorageHelper.createTempFile(".mp4");
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder can use the camera only while it is unlocked. releaseRecorder locks it
            // again.
            mCamera.unlock();
            mRecorder.setCamera(mCamera);
            // MediaRecorder needs this order: sources, then output format, then encoders and
            // output file, then prepare and start. Other orders throw IllegalStateException.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setOutputFile(mVideoFile.getAbsolutePath());
            mRecorder.setPreviewDisplay(mPreview.getSurface());
            mRecorder.setMaxDuration(mMaxDuration * 1000);
            // When the limit is reached, the recording is stopped and returned exactly as if the
            // user had tapped stop.
            mRecorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecord();
                }
            });
            mRecorder.prepare();
            mRecorder.start();
            mShutter.setText("停止");
        } catch (Exception e) {
            // Clears mRecorder and locks the camera again, so the next tap tries startRecord
            // afresh.
            releaseRecorder();
            ToastyUtil.showError("无法录像");
        }
    }

    private void stopRecord() {
        try {
            // stop throws when no usable data was recorded, such as a stop tapped right after
            // start. The partial file is then deleted and the button returns to its record label.
            mRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
            mVideoFile.delete();
            mShutter.setText("录像");
            ToastyUtil.showError("录像失败");
            return;
        }
        releaseRecorder();
        returnFile(MEDIA_TYPE_VIDEO, mVideoFile);
    }

    private void releaseRecorder() {
        // Does nothing when there is no recorder, so onPause and the error paths can call it every
        // time.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
            if (mCamera != null) {
                mCamera.lock();
            }
        }
    }

    private void returnFile(int mediaType, File file) {
        Intent data = new Intent();
        data.putExtra(RESULT_MEDIA_TYPE, mediaType);
        data.putExtra(RESULT_FILES_PATH, file.getAbsolutePath());
        // Both the path and the Uri name the same temp file, and the screen closes once the result
        // is set.
        data.putExtra(RESULT_FILES_URI, Uri.fromFile(file));
        setResult(RESULT_OK, data);
        finish();
    }
}
