/*
 * SurfaceView used as a camera preview surface. setCamera stores the Camera and caches the preview
 * sizes it supports. Pressing on the view asks that camera to autofocus, and an error toast is
 * shown if the request throws.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welnoto.ischool.util.ToastyUtil;

import java.util.List;

public class CameraPreview extends SurfaceView {
    public static final String TAG = "CameraPreview";

    Camera mCamera;
    List<Camera.Size> mSupportedPreviewSizes;
    int mDisplayOrientation = 90;
    Camera.Size mPreviewSize;

    public CameraPreview(Context context) {
        super(context);
        init();
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        // Before API 11 the surface type has to be set to push buffers by hand for camera preview.
        if (Build.VERSION.SDK_INT < 11) {
            //API 11 之前需要手动设置Surface的类型
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

    }

    public Surface getSurface() {
        return getHolder().getSurface();
    }

    /**
     * A null camera is stored, but the previously cached preview sizes are kept.
     */
    public void setCamera(Camera mCamera) {
        this.mCamera = mCamera;
        if (this.mCamera != null) {
            mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Focus is requested on finger down only. autoFocus throws when no camera is set
                // or the camera cannot focus, and any exception becomes a logged stack trace and a
                // toast.
                try {
                    mCamera.autoFocus(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastyUtil.showError("自动对焦失败！");
                }
                break;
            default:
                break;
        }
        // The event is still passed to SurfaceView, and its result is returned.
        return super.onTouchEvent(event);
    }

}
