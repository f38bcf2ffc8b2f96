/*
 * Caches the child views of one ListView row by id, so that binding a recycled row again skips
 * findViewById, and offers setters that chain over that cache. The constructor stores the holder
 * as the row's tag, which is how BaseListAdapter gets it back.
 */
package com.welnoto.ischool.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * BaseListAdapter 的行 holder：缓存子 View
 */
public class BaseListViewHolder {
    /**
     * Keyed by view id; an id is filled on its first lookup.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    final View mConvertView;

    BaseListViewHolder(View convertView) {
        mConvertView = convertView;
        convertView.setTag(this);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so the caller's target type must match the real view class, or a
        // ClassCastException is thrown where the result is assigned.
        return (T) view;
    }

    public BaseListViewHolder setText(int viewId, String text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        // Each setter returns this so calls can be chained.
        return this;
    }

    public BaseListViewHolder setTextColor(int viewId, int color) {
        TextView textView = getView(viewId);
        textView.setTextColor(color);
        return this;
    }

    public BaseListViewHolder setViewVisible(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }
}
