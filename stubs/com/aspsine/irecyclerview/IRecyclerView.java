// Stands in for IRecyclerView (com.aspsine.irecyclerview), built on the XRecyclerView stand-in: a
// RecyclerView with a refresh header row, header views and a load-more footer inflated from the XML
// attribute loadMoreFooterLayout (attrs in res/values/attrs_stubs.xml). Pulling down at the top calls
// onRefresh until setRefreshing(false); reaching the footer calls onLoadMore (the footer keeps its own state).
package com.aspsine.irecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.welnoto.ischool.R;

public class IRecyclerView extends XRecyclerView {
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private View loadMoreFooterView;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IRecyclerView);
        refreshEnabled = a.getBoolean(R.styleable.IRecyclerView_refreshEnabled, false);
        loadingMoreEnabled = a.getBoolean(R.styleable.IRecyclerView_loadMoreEnabled, false);
        int footerLayout = a.getResourceId(R.styleable.IRecyclerView_loadMoreFooterLayout, 0);
        a.recycle();
        if (footerLayout != 0) {
            footerRow.removeAllViews();
            loadMoreFooterView = LayoutInflater.from(context).inflate(footerLayout, footerRow, false);
            footerRow.addView(loadMoreFooterView);
        }
        setLoadingListener(new LoadingListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) refreshListener.onRefresh();
            }

            @Override
            public void onLoadMore() {
                // the app's footer view tells whether more can load; each reach of the end asks again
                loadMoreComplete();
                if (loadMoreListener != null) loadMoreListener.onLoadMore();
            }
        });
    }

    public void setIAdapter(Adapter adapter) {
        setAdapter(adapter);
    }

    public void setRefreshHeaderView(View view) {
        refreshRow.removeAllViews();
        refreshRow.addView(view);
        show(refreshRow, false);
    }

    public View getLoadMoreFooterView() {
        return loadMoreFooterView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        if (!refreshing) refreshComplete();
    }
}
