/*
 * A generic single-layout RecyclerView adapter that keeps its rows in a list and leaves the
 * binding of each row to the subclass's convert. onCreateViewHolder inflates the same layout for
 * every row. onBindViewHolder attaches the optional row-click listener and then calls convert with
 * the item at that position. setData replaces the list and addData appends to it, and both redraw
 * every row.
 */
package com.welnoto.ischool.mvp.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用 RecyclerView 适配器：一个布局，子类在 convert 里绑定数据
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<CommonRecyclerHolder> {
    /**
     * Public so that click handlers outside the adapter can look up the item at a clicked
     * position; it is never null.
     */
    public List<T> mData;
    protected Context mContext;
    private final int mLayoutId;
    private ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> mListener;

    public CommonRecyclerAdapter(Context context, List<T> data, int layoutId) {
        mContext = context;
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        mData = data == null ? new ArrayList<T>() : data;
        mLayoutId = layoutId;
    }

    public abstract void convert(CommonRecyclerHolder holder, T item);

    @Override
    public CommonRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommonRecyclerHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final CommonRecyclerHolder holder, int position) {
        // The listener is attached only while binding, so it should be set before rows are bound;
        // rows already bound keep no click handler until they are bound again.
        if (mListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than captured at bind
                    // time, so it stays correct after rows shift.
                    mListener.onClick(v, holder.getAdapterPosition(), holder);
                }
            });
        }
        convert(holder, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setData(List<T> data) {
        // The given list is kept as is, so later changes the caller makes to it show up here.
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        if (data != null) {
            // Appends into the current list, which may be the caller's own list passed to the
            // constructor or to setData.
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void setOnClickWithPositionListener(ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> listener) {
        mListener = listener;
    }
}
