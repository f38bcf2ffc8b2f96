/*
 * Draws a vertical list of text items with the current one between two divider lines in the
 * middle, and lets a vertical drag move through them. mCurrentItem and mOffset together give the
 * scroll position. Each move adds the finger's delta to mOffset, and each time the offset passes
 * half an item the index steps and the offset is pulled back by one item height. Releasing or
 * cancelling drops the offset, so the current index rests in the middle row.
 */
package com.welnoto.ischool.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: the item in the middle row is the current one. Dragging moves the
 * items; on release the wheel settles on the item nearest the middle.
 */
public class WheelView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mItemHeight;
    private List<String> mItems = new ArrayList<>();
    private int mVisibleItems = 5;
    private int mCurrentItem;
    /** Drag offset of the items from their resting place, in px, within half an item. */
    private float mOffset;
    private float mLastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mItemHeight = (int) (40 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** The texts of the wheel's items. */
    public void setItems(List<String> items) {
        mItems = items;
        setCurrentItem(mCurrentItem);
    }

    public void setCurrentItem(int index) {
        // On an empty list min gives -1 and max lifts it to 0, so the index is 0 even with no item
        // to show.
        mCurrentItem = Math.max(0, Math.min(index, mItems.size() - 1));
        mOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for one row per visible item, for example 5 × 40dp, which resolveSize trims to an
        // AT_MOST limit or replaces with an EXACTLY size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // Shifts the baseline by half the text's ascent-to-descent span, so each label is
        // vertically centred on its row's y.
        float textOffset = -(mPaint.descent() + mPaint.ascent()) / 2;
        mPaint.setColor(0xffdddddd);
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mPaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mPaint);
        // One row beyond each edge is drawn so items sliding in during a drag appear. With 5
        // visible, half is 3 and seven rows are tried; those outside the list are skipped.
        int half = mVisibleItems / 2 + 1;
        for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
            if (i < 0 || i >= mItems.size()) {
                continue;
            }
            mPaint.setColor(i == mCurrentItem ? 0xff333333 : 0xffaaaaaa);
            float y = centerY + (i - mCurrentItem) * mItemHeight + mOffset;
            canvas.drawText(mItems.get(i), getWidth() / 2f, y + textOffset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Keeps parents such as scroll containers from taking over the gesture once it
                // starts here.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // A drag down shows earlier items, a drag up later ones.
                while (mOffset > mItemHeight / 2f && mCurrentItem > 0) {
                    mCurrentItem--;
                    mOffset -= mItemHeight;
                }
                while (mOffset < -mItemHeight / 2f && mCurrentItem < mItems.size() - 1) {
                    mCurrentItem++;
                    mOffset += mItemHeight;
                }
                // At the first or last item the loops cannot step, so the offset is clamped
                // instead. Example with 80px items: a 100px drag down from offset 0 steps back one
                // item and leaves 20px, while at item 0 the offset would stop at 40px.
                mOffset = Math.max(-mItemHeight / 2f, Math.min(mItemHeight / 2f, mOffset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
