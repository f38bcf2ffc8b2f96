/*
 * A RecyclerView holder that looks up child views by id once and keeps them for later binds, with
 * chainable setters for text, visibility and click handling. Each setter goes through getView, so
 * every id is searched for at most once per holder when the view is found.
 */
package com.welnoto.ischool.mvp.base.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 通用 ViewHolder：缓存子 View，提供常用设置方法
 */
public class CommonRecyclerHolder extends RecyclerView.ViewHolder {
    /**
     * Maps view ids to found views, so repeated binds of a recycled row skip findViewById.
     */
    private final SparseArray<View> mViews = new SparseArray<>();

    public CommonRecyclerHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked; a caller that asks for the wrong view type gets a
        // ClassCastException where the result is assigned.
        return (V) view;
    }

    public CommonRecyclerHolder setTextViewText(int viewId, String text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    /**
     * The visibility comes first because the ids are varargs; passing View.GONE and two ids hides
     * both views.
     */
    public CommonRecyclerHolder setViewVisible(int visibility, int... viewIds) {
        for (int id : viewIds) {
            getView(id).setVisibility(visibility);
        }
        return this;
    }

    /**
     * 点击回调带当前行号与本 holder
     */
    public CommonRecyclerHolder setOnClickListener(final ListenerWithPosition.OnClickWithPositionListener listener, int... viewIds) {
        for (int id : viewIds) {
            getView(id).setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onClick(View v) {
                    // Passes the position as it is at click time, along with this holder.
                    listener.onClick(v, getAdapterPosition(), CommonRecyclerHolder.this);
                }
            });
        }
        return this;
    }
}
