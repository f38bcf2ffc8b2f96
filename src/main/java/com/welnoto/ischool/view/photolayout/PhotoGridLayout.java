/*
 * Lays children out as equal square cells, three per row, with a 4dp gap between them. Subclasses
 * build cells with newImage, which loads a URL or path into a centre-cropped ImageView through
 * Glide, and then add them as children. onMeasure takes each cell's side from the available width
 * and sets its own height to fit the rows used. onLayout places child i at column i % 3 and row i
 * / 3, using the side it measured.
 */
package com.welnoto.ischool.view.photolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Grid of square cells, three to a row, for the nine-photo layouts.
 */
abstract class PhotoGridLayout extends ViewGroup {

    private static final int COLUMNS = 3;
    private final int mGap;

    PhotoGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = (int) (4 * getResources().getDisplayMetrics().density);
    }

    /** A cropped square image of a URL or a local path. */
    ImageView newImage(String model) {
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(0xffeeeeee);
        Glide.with(this).load(model).into(image);
        return image;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 1080, no padding and a 12px gap (density 3) give (1080 - 24) / 3 =
        // 352 per cell. A negative result on a narrow view is clamped to 0 below.
        int cell = (width - getPaddingLeft() - getPaddingRight() - mGap * (COLUMNS - 1)) / COLUMNS;
        int spec = MeasureSpec.makeMeasureSpec(Math.max(cell, 0), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        // Rounds up, so 4 children make 2 rows and a height of 2 × 352 + 12 = 716 plus padding.
        // With no children the height is just the padding.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * mGap;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int size = child.getMeasuredWidth();
            int left = getPaddingLeft() + (i % COLUMNS) * (size + mGap);
            int top = getPaddingTop() + (i / COLUMNS) * (size + mGap);
            child.layout(left, top, left + size, top + size);
        }
    }
}
