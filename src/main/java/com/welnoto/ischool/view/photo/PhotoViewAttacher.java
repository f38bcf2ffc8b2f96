/*
 * Keeps three matrices: mBase fits the drawable into the view, mSupp holds the user's zoom and
 * pan, and mDraw is mBase followed by mSupp, which is what the view draws. onTouch feeds every
 * event to a scale detector and a gesture detector, and their callbacks change mSupp and call
 * apply. getScale reads the zoom from mSupp alone, so 1 means fitted. update must run after the
 * drawable or view size changes to rebuild mBase.
 */
package com.welnoto.ischool.view.photo;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom for an ImageView: the picture fits the view; pinch or double tap zooms (1x-4x), a drag
 * moves a zoomed picture, a single tap reports where on the picture it fell.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        /** x, y: the tap's place as fractions of the picture's width and height. */
        void onPhotoTap(View view, float x, float y);
    }

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final ImageView mView;
    private final Matrix mBase = new Matrix();
    private final Matrix mSupp = new Matrix();
    private final Matrix mDraw = new Matrix();
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private OnPhotoTapListener mTapListener;

    public PhotoViewAttacher(ImageView view) {
        mView = view;
        // MATRIX scale type makes the view draw through the matrix set in apply.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setOnTouchListener(this);
        mScaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the new total zoom to 1..4: at scale 3.5 with factor 1.5 the target 5.25
                // becomes 4.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                // Scales by target/scale around the pinch focus, so the total becomes exactly the
                // target, e.g. 4/3.5 in the case above.
                mSupp.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (mTapListener != null && rect != null) {
                    // Fractions of the drawn picture: left 100, width 400 and a tap at x 300 give
                    // 0.5; taps beside the picture give values outside 0..1.
                    mTapListener.onPhotoTap(mView, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A zoomed picture goes back to fit; a fitted one zooms to 2.5x around the tapped
                // point.
                if (getScale() > 1f) {
                    mSupp.reset();
                } else {
                    mSupp.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                apply();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScale() > 1f) {
                    // The scroll distances are the previous position minus the current one, so
                    // they are negated to move the picture with the finger.
                    mSupp.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mTapListener = listener;
    }

    /** Fits the current picture into the view again and drops the zoom. */
    public void update() {
        Drawable d = mView.getDrawable();
        mBase.reset();
        mSupp.reset();
        // Without a drawable, an intrinsic width, or a laid-out view, mBase stays the identity.
        if (d != null && d.getIntrinsicWidth() > 0 && mView.getWidth() > 0) {
            mBase.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, mView.getWidth(), mView.getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private void apply() {
        mDraw.set(mBase);
        mDraw.postConcat(mSupp);
        mView.setImageMatrix(mDraw);
    }

    private float getScale() {
        mSupp.getValues(mValues);
        // Reads only the x scale; every zoom here scales x and y by the same factor.
        return mValues[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable d = mView.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the drawable's bounds through the drawn matrix into view coordinates.
        mDraw.mapRect(rect);
        return rect;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (getScale() > 1f) {
            // While zoomed, asks the parents not to intercept, so drags pan the picture instead of
            // scrolling a parent.
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Consumes every touch, so the view's own click handling never runs.
        return true;
    }
}
