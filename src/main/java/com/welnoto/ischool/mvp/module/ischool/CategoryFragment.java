/*
 * Shows a list of items of one type, fetched from the server, and fetches it once each time its
 * view is created. The type comes from the arguments written by newInstance, so a fragment built
 * any other way fails when loading. An empty view covers the loading, error and empty states.
 * Tapping an item that has a url opens it through the scheme parser, passing the item's title;
 * items without a url ignore the tap.
 */
package com.welnoto.ischool.mvp.module.ischool;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.CategoryItem;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.view.ListEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 学校的一类条目（"safety" 校园安全、"moment" 精彩瞬间）的列表；点有地址的条目经 scheme 打开它
 */
public class CategoryFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the type read by load.
     */
    private static final String ARG_TYPE = "dataType";

    /**
     * Filled in place, so the adapter, which was given this same list, sees new contents after
     * notifyDataSetChanged.
     */
    private final List<CategoryItem> mItems = new ArrayList<>();
    private BaseRecyclerAdapter<CategoryItem> mAdapter;
    private ListEmptyView mEmptyView;

    /**
     * The type goes into the arguments so it is still there when the system recreates the
     * fragment.
     */
    public static Fragment newInstance(String dataType) {
        CategoryFragment f = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, dataType);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, container, false);
        mEmptyView = v.findViewById(R.id.category_empty);
        RecyclerView list = v.findViewById(R.id.category_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new BaseRecyclerAdapter<CategoryItem>(getContext(), mItems, R.layout.layout_item_category) {
            @Override
            public void convert(BaseRecyclerHolder holder, CategoryItem item, int position, boolean isScrolling) {
                holder.setText(R.id.category_item_title, item.title).setText(R.id.category_item_time, item.time);
                // The image view is shown or hidden on every bind so a recycled row never keeps an
                // earlier item's picture.
                holder.setViewVisible(R.id.category_item_image, TextUtils.isEmpty(item.image) ? View.GONE : View.VISIBLE);
                if (!TextUtils.isEmpty(item.image)) {
                    GlideUtil.setMiddleImage(item.image, (ImageView) holder.getView(R.id.category_item_image));
                }
            }
        };
        mAdapter.setOnItemClickListener((parent, view, position) -> {
            CategoryItem item = mItems.get(position);
            if (!TextUtils.isEmpty(item.url)) {
                HashMap<String, Object> params = new HashMap<>();
                // Only the title is passed on to the opened page.
                params.put("title", item.title);
                SchemeParserManager.showScheme(getActivity(), item.url, params);
            }
        });
        list.setAdapter(mAdapter);
        // Runs on every onCreateView, so a fragment whose view is recreated loads its list again.
        load();
        return v;
    }

    private void load() {
        mEmptyView.setEmptyView(ListEmptyView.Status.LOADING);
        AppService.getInstance().getCategoryListAsync(requireArguments().getString(ARG_TYPE), new AsyncCallbackWrapper<ApiDataResult<List<CategoryItem>>>() {
            @Override
            public void onComplete(ApiDataResult<List<CategoryItem>> result) {
                // Results for a fragment no longer attached are dropped before any view is
                // touched.
                if (!isAdded()) {
                    return;
                }
                if (result.resultCode != 0 || result.data == null) {
                    // Shows the server's message; onError below sets the error state without
                    // changing the text.
                    mEmptyView.setErrorText(result.resultMsg);
                    mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
                    return;
                }
                // Old items are replaced, not appended to, so a reload shows only the latest list.
                mItems.clear();
                mItems.addAll(result.data);
                mAdapter.notifyDataSetChanged();
                // An empty list shows the empty state; otherwise the empty view is hidden to
                // reveal the list.
                mEmptyView.setEmptyView(mItems.isEmpty() ? ListEmptyView.Status.EMPTY : ListEmptyView.Status.GONE);
            }

            @Override
            public void onError(ErrorInfo error) {
                if (isAdded()) {
                    mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
                }
            }
        });
    }
}
