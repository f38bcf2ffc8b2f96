/*
 * Shows the items of a menu group as rows, each with an icon loaded by Glide from iconUrl and a
 * title. Tapping a row opens the item's uri through SchemeParserManager and passes the item name
 * under the key "title". Row views are filled by ButterKnife into ViewHolder and reused through
 * the view tag.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.model.MeMenuGroup;
import com.welnoto.ischool.scheme.SchemeParserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeMenuAdapter extends BaseAdapter {
    private List<MeMenuGroup.MenuItem> mDataList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private ViewHolder mViewHolder;

    public MeMenuAdapter(Context context, List<MeMenuGroup.MenuItem> datas) {
        // A null list becomes an empty one, so getCount returns 0.
        this.mDataList = (datas != null ? datas : new ArrayList<MeMenuGroup.MenuItem>());
        // Inflation uses the application context, while image loading and scheme handling use the
        // context passed in.
        this.mLayoutInflater = LayoutInflater.from(App.getAppContext());
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return (mDataList == null ? 0 : mDataList.size());
    }

    @Override
    public Object getItem(int position) {
        return (mDataList == null ? null : mDataList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.view_me_menu_item, null);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        }
        else {
            mViewHolder = (ViewHolder)convertView.getTag();
        }

        final MeMenuGroup.MenuItem item = mDataList.get(position);
        // A null item leaves the row unbound, so a recycled row keeps its earlier content and
        // listener.
        if (item != null && mViewHolder != null) {
            // The divider is hidden on every row, whatever its position.
            mViewHolder.mDivider.setVisibility(View.GONE);
            mViewHolder.mTvTitle.setText(item.name);
            Glide.with(mContext).load(item.iconUrl).into(mViewHolder.mIvIcon);
            mViewHolder.mLlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new map is built on each tap, carrying the item name as the screen title.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("title", item.name);
                    SchemeParserManager.showScheme(mContext, item.uri, map);
                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.menu_item)
        LinearLayout mLlItem;
        @BindView(R.id.menu_icon)
        ImageView mIvIcon;
        @BindView(R.id.menu_title)
        TextView mTvTitle;
        @BindView(R.id.divider_view)
        View mDivider;

        public ViewHolder(View view) {
            // Fills the @BindView fields from the given row view by their ids.
            ButterKnife.bind(this, view);
        }
    }
}
