/*
 * Maps a list of items onto ListView rows that all come from one layout, and leaves filling each
 * row to subclasses in convert. getView either makes a new BaseListViewHolder for a new row or
 * takes the holder back from a recycled row's tag, then passes that holder, the item and the
 * position to convert.
 */
package com.welnoto.ischool.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 单一布局的 ListView 适配器，子类在 convert 里绑定数据
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    /**
     * The caller's list is stored as-is, so later changes to it show up once the adapter is told
     * the data changed.
     */
    protected List<T> mDatas;
    private final int mItemLayoutId;

    public BaseListAdapter(Context context, List<T> datas, int itemLayoutId) {
        mContext = context;
        mDatas = datas;
        mItemLayoutId = itemLayoutId;
    }

    public abstract void convert(BaseListViewHolder holder, T item, int position);

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means a new row is needed; otherwise the row was built here before,
        // and its tag holds the holder its constructor set. Passing false to inflate uses the
        // parent's layout params without attaching the row.
        BaseListViewHolder holder = convertView == null
                ? new BaseListViewHolder(LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false))
                : (BaseListViewHolder) convertView.getTag();
        convert(holder, getItem(position), position);
        return holder.mConvertView;
    }
}
