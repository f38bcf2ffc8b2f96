/*
 * Adds only the two standard constructors to RecyclerView and declares OnLoadMoreListener, a
 * single-method callback meant for loading the next page.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView whose users load the next page through OnLoadMoreListener.
 */
public class RecyclerViewWithFooter extends RecyclerView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public RecyclerViewWithFooter(Context context) {
        super(context);
    }

    public RecyclerViewWithFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
