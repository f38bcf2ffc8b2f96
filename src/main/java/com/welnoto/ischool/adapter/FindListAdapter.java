/*
 * Backs a list of discover-page entries, one row per item showing its logo, title and subtitle.
 * getView inflates a row only when no recycled view is passed in, caches its three child views in
 * a ViewHolder stored as the row's tag, and refills them from the item at that position on every
 * call.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.model.DiscoverServiceNew;
import com.welnoto.ischool.util.AttachHelper;

import java.util.List;

/**
 * @Description: 发现列表页编辑列表数据的适配器
 */

public class FindListAdapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference, so later changes to it show only after the list is
     * redrawn.
     */
    private List<DiscoverServiceNew> list;
    private LayoutInflater mInflater;
    private Context context;

    public FindListAdapter(Context context, List<DiscoverServiceNew> list) {
        this.list = list;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DiscoverServiceNew getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated with no parent, so the layout's root layout parameters are not applied from
            // a parent.
            convertView = mInflater.inflate(R.layout.layout_item_find, null);
            holder = new ViewHolder();
            holder.logoIv = (ImageView) convertView.findViewById(R.id.imageView_logo);
            holder.titleTv = (TextView) convertView.findViewById(R.id.textView_title);
            holder.contentTv = (TextView) convertView.findViewById(R.id.textView_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception while loading or binding is only printed, and the row is still returned,
        // possibly showing a recycled row's old content.
        try {
            // The logo address is derived from the item's image by AttachHelper.getLogomUrl, and
            // default_image is shown both while loading and on failure.
            Glide.with(context)
                    .load(AttachHelper.getLogomUrl(list.get(position).image))
                    .placeholder(R.mipmap.default_image)
                    .error(R.mipmap.default_image)
                    .into(holder.logoIv);

            holder.titleTv.setText(list.get(position).title);
            holder.contentTv.setText(list.get(position).subTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public final class ViewHolder {
        public ImageView logoIv;
        public TextView titleTv;
        public TextView contentTv;
    }
}
