/*
 * Shows the home menu as a vertical list of categories, each row holding a title and a nested
 * four-column grid of its items. Every bind builds a fresh item adapter over that category's list,
 * so a grid always shows the data last passed to setData. An item's red dot and icon come from the
 * item itself, and a tap runs its go(). Only the first row can show the optional title icon, whose
 * click goes to the listener given through setTitleIconListener.
 */
package com.welnoto.ischool.mvp.module.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.model.NewMenuModel;
import com.welnoto.ischool.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页菜单：每个分类一行（标题 + 四列的菜单项），菜单项有未读消息时显示红点，点击打开它的 uri。
 * 给了标题图标时，第一个分类的标题旁显示它，点击交给 setTitleIconListener 的监听。
 */
public class HomeCategoryAdapter extends RecyclerView.Adapter<BaseRecyclerHolder> {
    /**
     * Number of columns in each category's item grid.
     */
    private static final int SPAN_COUNT = 4;
    private final Context mContext;
    private final String mTitleIcon;
    /**
     * The adapter's own list; setData copies into it, so later changes to the caller's list do not
     * show until setData is called again.
     */
    private final List<NewMenuModel> mData = new ArrayList<>();
    /**
     * Read at bind time, so it must be set before the first row binds, or setData called again, to
     * reach the icon.
     */
    private View.OnClickListener mTitleIconListener;

    public HomeCategoryAdapter(Context context) {
        // With no icon text the first row shows no title icon either.
        this(context, null);
    }

    public HomeCategoryAdapter(Context context, String titleIcon) {
        mContext = context;
        mTitleIcon = titleIcon;
    }

    /** null 清空菜单 */
    public void setData(List<NewMenuModel> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        // Whole list is redrawn because contents are replaced, not edited item by item.
        notifyDataSetChanged();
    }

    public void setTitleIconListener(View.OnClickListener listener) {
        mTitleIconListener = listener;
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_home_category, parent, false);
        RecyclerView grid = view.findViewById(R.id.category_grid);
        // The grid's layout manager is set once per holder here, not on each bind, since it stays
        // with the recycled view.
        grid.setLayoutManager(new GridLayoutManager(mContext, SPAN_COUNT));
        // Keeps the inner grid from scrolling on its own inside the outer list.
        grid.setNestedScrollingEnabled(false);
        return new BaseRecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        NewMenuModel model = mData.get(position);
        holder.setText(R.id.category_title, model.title);
        // Example: with a non-empty icon only position 0 shows it; position 1, or any row when the
        // icon is empty, hides it. Hiding is explicit because a recycled row-0 holder may still
        // show the icon.
        boolean showIcon = position == 0 && !TextUtils.isEmpty(mTitleIcon);
        holder.setViewVisible(R.id.category_icon, showIcon ? View.VISIBLE : View.GONE);
        if (showIcon) {
            holder.setText(R.id.category_icon, mTitleIcon);
            holder.setViewOnClickListener(R.id.category_icon, mTitleIconListener);
        }
        // A category with a null item list gets an empty grid rather than a null adapter list.
        final List<NewMenuModel.NewMenuItem> items = model.list == null ? new ArrayList<>() : model.list;
        BaseRecyclerAdapter<NewMenuModel.NewMenuItem> itemAdapter = new BaseRecyclerAdapter<NewMenuModel.NewMenuItem>(mContext, items, R.layout.layout_item_home_menu) {
            @Override
            public void convert(BaseRecyclerHolder h, NewMenuModel.NewMenuItem item, int pos, boolean isScrolling) {
                h.setText(R.id.menu_title, item.title);
                h.setViewVisible(R.id.menu_red, item.showRed ? View.VISIBLE : View.GONE);
                GlideUtil.setRawImage(item.icon, (ImageView) h.getView(R.id.menu_icon));
            }
        };
        // The click reads the list captured for this bind, so pos indexes the same items the grid
        // shows.
        itemAdapter.setOnItemClickListener((rv, view, pos) -> items.get(pos).go());
        ((RecyclerView) holder.getView(R.id.category_grid)).setAdapter(itemAdapter);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
