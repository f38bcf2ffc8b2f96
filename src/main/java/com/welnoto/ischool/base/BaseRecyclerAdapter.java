/*
 * Binds a list to RecyclerView rows from one layout, with an optional header view at adapter
 * position 0 that moves every data row down by one. Positions become data indexes by subtracting
 * getHeaderCount before convert is called. A scroll listener, added on attach and removed on
 * detach, keeps mIsScrolling up to date so convert can tell whether the list is moving. Item
 * clicks report the layout position to the listener.
 */
package com.welnoto.ischool.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 单一布局的 RecyclerView 适配器，可带一个头部行（第 0 行）；子类在 convert 里绑定数据，
 * convert 的 position 是数据下标。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerHolder> {
    /**
     * getItemViewType returns the header type only for positions below getHeaderCount, which means
     * position 0 when a header is set.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 0;

    protected Context mContext;
    /**
     * Held by reference, so insert also changes the caller's list.
     */
    private final List<T> mItems;
    private final int mItemLayoutId;
    private View mHeaderView;
    private boolean mIsScrolling;
    private RecyclerView mRecyclerView;
    private OnItemClickListener mListener;
    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            // Any state other than idle, such as dragging or settling, counts as scrolling. The
            // value is read only when a row binds and is not passed on again when scrolling stops.
            mIsScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
        }
    };

    public interface OnItemClickListener {
        /**
         * position 是行在列表中的位置（含头部行）
         */
        void onItemClick(RecyclerView parent, View view, int position);
    }

    public BaseRecyclerAdapter(Context context, List<T> data, int itemLayoutId) {
        mContext = context;
        mItems = data;
        mItemLayoutId = itemLayoutId;
    }

    public abstract void convert(BaseRecyclerHolder holder, T item, int position, boolean isScrolling);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // The whole list is refreshed because adding or removing the header shifts every row's
        // position.
        notifyDataSetChanged();
    }

    public void insert(T item, int position) {
        mItems.add(position, item);
        // Example: with a header set, inserting at data index 2 notifies adapter position 3.
        notifyItemInserted(position + getHeaderCount());
    }

    private int getHeaderCount() {
        return mHeaderView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < getHeaderCount() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Example: 5 items plus a header gives 6 rows.
        return (mItems == null ? 0 : mItems.size()) + getHeaderCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(mScrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(mScrollListener);
        // The field is cleared only if the RecyclerView being detached is the one stored, which
        // keeps a later attachment intact.
        if (mRecyclerView == recyclerView) {
            mRecyclerView = null;
        }
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new BaseRecyclerHolder(mHeaderView);
        }
        final BaseRecyclerHolder holder = new BaseRecyclerHolder(LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The layout position counts the header row, so a listener has to subtract 1
                    // to get a data index when a header is set.
                    mListener.onItemClick(mRecyclerView, v, holder.getLayoutPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            // Example: with a header, position 3 maps to data index 2. The header row itself is
            // never passed to convert.
            int index = position - getHeaderCount();
            convert(holder, mItems.get(index), index, mIsScrolling);
        }
    }
}
