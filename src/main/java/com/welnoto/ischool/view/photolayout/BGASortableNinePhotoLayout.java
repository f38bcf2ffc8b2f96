/*
 * Keeps its own copy of the paths in mData and rebuilds every cell from it in refresh, which each
 * setter that changes the display and each data change call. Clicks do not add or remove photos
 * here; the Delegate is told, and the owner changes the data through setData or removeItem, which
 * both also call CheckDataListener. Each cell captures its position and path when refresh builds
 * it, so refresh has to follow every change to mData.
 */
package com.welnoto.ischool.view.photolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Editable grid of chosen photos (local paths or URLs): each photo has a delete mark while
 * editable, and a "+" cell follows them while there is room and plus is enabled. Clicks go to
 * the Delegate; CheckDataListener hears of every change of the data.
 */
public class BGASortableNinePhotoLayout extends PhotoGridLayout {

    public interface Delegate {
        void onClickAddNinePhotoItem(BGASortableNinePhotoLayout layout, View view, int position, ArrayList<String> models);

        void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout layout, View view, int position, String model, ArrayList<String> models);

        void onClickNinePhotoItem(BGASortableNinePhotoLayout layout, View view, int position, String model, ArrayList<String> models);

        void onLongClickNinePhotoItem(BGASortableNinePhotoLayout layout, View view, int position, String model, ArrayList<String> models);
    }

    public interface CheckDataListener {
        void checkHasData();
    }

    /**
     * Order here is the order of the cells and the positions passed to the Delegate.
     */
    private final ArrayList<String> mData = new ArrayList<>();
    /**
     * The plus cell is shown only while fewer photos than this are held.
     */
    private int mMaxItemCount = 9;
    private boolean mEditable = true;
    private boolean mPlusEnable = true;
    private boolean mSortable;
    private Delegate mDelegate;
    private CheckDataListener mCheckDataListener;

    public BGASortableNinePhotoLayout(Context context) {
        this(context, null);
    }

    public BGASortableNinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With no data yet and the defaults, this shows just the plus cell.
        refresh();
    }

    public void setMaxItemCount(int count) {
        mMaxItemCount = count;
        refresh();
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
        refresh();
    }

    public void setPlusEnable(boolean plusEnable) {
        mPlusEnable = plusEnable;
        refresh();
    }

    /** Kept for the callers; photos are not reordered by dragging here. */
    public void setSortable(boolean sortable) {
        mSortable = sortable;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void setCheckDataListener(CheckDataListener listener) {
        mCheckDataListener = listener;
    }

    /** Shows a copy of the given list. */
    public void setData(ArrayList<String> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        refresh();
        if (mCheckDataListener != null) {
            mCheckDataListener.checkHasData();
        }
    }

    public void removeItem(int position) {
        // A position outside 0..size-1 throws IndexOutOfBoundsException from ArrayList.
        mData.remove(position);
        refresh();
        if (mCheckDataListener != null) {
            mCheckDataListener.checkHasData();
        }
    }

    private void refresh() {
        removeAllViews();
        for (int i = 0; i < mData.size(); i++) {
            final int position = i;
            final String model = mData.get(i);
            FrameLayout cell = new FrameLayout(getContext());
            // The cell wraps the image so a delete mark can overlap its corner.
            cell.addView(newImage(model));
            cell.setOnClickListener(v -> {
                if (mDelegate != null) {
                    // Passes mData itself, the list this layout draws from, not a copy.
                    mDelegate.onClickNinePhotoItem(this, v, position, model, mData);
                }
            });
            cell.setOnLongClickListener(v -> {
                if (mDelegate != null) {
                    mDelegate.onLongClickNinePhotoItem(this, v, position, model, mData);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
            if (mEditable) {
                ImageView delete = new ImageView(getContext());
                delete.setImageResource(android.R.drawable.ic_delete);
                delete.setOnClickListener(v -> {
                    if (mDelegate != null) {
                        mDelegate.onClickDeleteNinePhotoItem(this, v, position, model, mData);
                    }
                });
                // Added after the image, so the mark is drawn on top and gets taps in the corner.
                cell.addView(delete, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            addView(cell);
        }
        // Example: with max 9, five photos give a sixth, plus, cell, and nine photos give none; it
        // is also hidden when not editable.
        if (mEditable && mPlusEnable && mData.size() < mMaxItemCount) {
            ImageView plus = new ImageView(getContext());
            plus.setScaleType(ImageView.ScaleType.CENTER);
            plus.setBackgroundColor(0xffeeeeee);
            plus.setImageResource(android.R.drawable.ic_input_add);
            plus.setOnClickListener(v -> {
                if (mDelegate != null) {
                    // Passes mData.size() as the position, the index a newly added photo would
                    // get.
                    mDelegate.onClickAddNinePhotoItem(this, v, mData.size(), mData);
                }
            });
            addView(plus);
        }
    }
}
