/*
 * Reserves a strip below every list row and paints it: getItemOffsets pushes the next row down by
 * mDividerHeight pixels, and onDraw fills that same gap for each attached child with the shared
 * mPaint, so the two methods must agree on the height.
 */
package com.welnoto.ischool.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表行之间的分割线：每行下方留出 height 像素并以 color 填充。
 * 调用方传入的方向（HORIZONTAL 或 VERTICAL）都用于纵向列表，分割线一律画在行下方。
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    /**
     * Gap in pixels; 0 leaves rows touching and draws nothing visible.
     */
    private final int mDividerHeight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 1 像素的浅灰分割线
     */
    public RecyclerViewDivider(Context context, int orientation) {
        this(context, orientation, 1, 0xFFE5E5E5);
    }

    public RecyclerViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        mDividerHeight = dividerHeight;
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every row, the last included, gets the bottom offset; top, left and right stay 0.
        outRect.set(0, 0, 0, mDividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The strip spans the list's content width, inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starting below the bottom margin puts the strip exactly in the gap that
            // getItemOffsets added outside the margin.
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + mDividerHeight, mPaint);
        }
    }
}
