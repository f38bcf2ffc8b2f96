/*
 * Draws a circular progress indicator: a light grey ring, a blue arc over it covering the progress
 * share of the circle, and a centre glyph chosen by the status. setProgress and setStatus only
 * store their value and invalidate, so onDraw reads both on the next frame.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round download progress: a ring filled to the progress (0-100); pause bars while running
 * (status 0), a play triangle while paused (other status).
 */
public class DownloadView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Path mPath = new Path();
    private int mProgress;
    private int mStatus;

    public DownloadView(Context context) {
        this(context, null);
    }

    public DownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setStatus(int status) {
        mStatus = status;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every size scales with the shorter side; at 120px the stroke is 10px, the ring radius
        // 50px and the glyph half-size s 20px.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = size / 2f - stroke;
        mRect.set(cx - r, cy - r, cx + r, cy + r);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(0xffdddddd);
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setColor(0xff1e88e5);
        // The arc starts at -90 degrees (the top) and sweeps clockwise, so progress 50 gives 180
        // degrees, the right half.
        canvas.drawArc(mRect, -90, 360f * mProgress / 100f, false, mPaint);
        // The paint is shared, so the style has to switch to FILL here, after the strokes above.
        mPaint.setStyle(Paint.Style.FILL);
        float s = r / 2.5f;
        if (mStatus == 0) {
            // Each of the two bars is two thirds of s wide, which leaves a gap of 2s/3 across the
            // centre.
            canvas.drawRect(cx - s, cy - s, cx - s / 3, cy + s, mPaint);
            canvas.drawRect(cx + s / 3, cy - s, cx + s, cy + s, mPaint);
        } else {
            mPath.reset();
            mPath.moveTo(cx - s * 0.7f, cy - s);
            mPath.lineTo(cx + s, cy);
            mPath.lineTo(cx - s * 0.7f, cy + s);
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }
}
