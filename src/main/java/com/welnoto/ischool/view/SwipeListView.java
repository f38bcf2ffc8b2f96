/*
 * Tracks one touch gesture at a time. onInterceptTouchEvent records the down point and the row
 * under it and takes over a sideways drag. onTouchEvent then scrolls that row horizontally between
 * 0 and mRightViewWidth and, on release, snaps it open or shut. Only one row is remembered as open
 * in mOpenRow, and a down on any other place closes it. Vertical drags fall through to normal
 * ListView scrolling.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.welnoto.ischool.R;

/**
 * ListView whose rows slide left to show a right part (e.g. delete) of getRightViewWidth() px.
 * Rows lay the right part out beyond their own width; sliding scrolls the row.
 */
public class SwipeListView extends ListView {

    /**
     * From slvRightWidth; the default is 80 dp in pixels, e.g. 240 px at density 3.
     */
    private final int mRightViewWidth;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Becomes true once the drag passes the touch slop and is more sideways than vertical; it is
     * reset on each down.
     */
    private boolean mSwiping;
    private View mTouchRow;
    /**
     * The row currently scrolled open, or null; hiddenRight and the release logic keep at most
     * one.
     */
    private View mOpenRow;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
        mRightViewWidth = a.getDimensionPixelSize(R.styleable.SwipeListView_slvRightWidth,
                (int) (80 * getResources().getDisplayMetrics().density));
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    /** Slides the open row back. */
    public void hiddenRight() {
        if (mOpenRow != null) {
            mOpenRow.scrollTo(0, 0);
            mOpenRow = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            int position = pointToPosition((int) mDownX, (int) mDownY);
            // The child index is the adapter position minus the first visible position; null when
            // the down is not on a row.
            mTouchRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            // A tap on another row closes the open one.
            if (mOpenRow != null && mOpenRow != mTouchRow) {
                hiddenRight();
                // Returning true on the down sends the rest of this gesture to the list's own
                // onTouchEvent instead of the row's children.
                return true;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mTouchRow != null) {
            float dx = Math.abs(ev.getX() - mDownX);
            // A sideways drag belongs to the row slide, even over a clickable child.
            if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Distance from the down point; positive when the finger moved right, which closes the
        // row.
        float dx = ev.getX() - mDownX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!mSwiping && mTouchRow != null && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                }
                if (mSwiping) {
                    // An open row continues from its open offset: width 240, open, finger 100 px
                    // right gives 240 - 100 = 140; a closed row dragged 60 px left gives 60.
                    int start = mTouchRow == mOpenRow ? mRightViewWidth : 0;
                    mTouchRow.scrollTo(Math.max(0, Math.min(mRightViewWidth, (int) (start - dx))), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // Past half the width the row stays open, else it slides back.
                    if (mTouchRow.getScrollX() > mRightViewWidth / 2) {
                        mTouchRow.scrollTo(mRightViewWidth, 0);
                        mOpenRow = mTouchRow;
                    } else {
                        mTouchRow.scrollTo(0, 0);
                        mOpenRow = null;
                    }
                    // Passing CANCEL to ListView drops its pressed state so lifting the finger
                    // after a swipe is not taken as an item click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
