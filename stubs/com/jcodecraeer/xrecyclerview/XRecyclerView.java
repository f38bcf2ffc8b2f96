// Stands in for XRecyclerView (com.jcodecraeer.xrecyclerview): a RecyclerView whose rows are a refresh
// header row (position 0), the added header views, the adapter's items and a load-more footer row.
// Pulling down while the header row is in view calls onRefresh; reaching the footer row calls onLoadMore;
// refreshComplete and loadMoreComplete end the states.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH = -1, TYPE_FOOTER = -2, TYPE_HEADER = -100;
    protected final FrameLayout refreshRow, footerRow;
    private final View footerSpinner;
    private final List<View> headers = new ArrayList<>();
    private LoadingListener listener;
    private Adapter inner;
    private boolean refreshing, loadingMore;
    protected boolean refreshEnabled = true, loadingMoreEnabled = true;
    private float downY;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (getAdapter() != null) getAdapter().notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int start, int count) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int start, int count) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int start, int count) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int from, int to, int count) {
            onChanged();
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshRow = row();
        footerRow = row();
        refreshRow.addView(new ProgressBar(context), new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        footerSpinner = new ProgressBar(context);
        footerRow.addView(footerSpinner, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        show(refreshRow, false);
        footerSpinner.setVisibility(GONE);
    }

    private FrameLayout row() {
        FrameLayout row = new FrameLayout(getContext());
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    protected static void show(ViewGroup row, boolean shown) {
        for (int i = 0; i < row.getChildCount(); i++) row.getChildAt(i).setVisibility(shown ? VISIBLE : GONE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (inner != null) inner.unregisterAdapterDataObserver(observer);
        inner = adapter;
        adapter.registerAdapterDataObserver(observer);
        super.setAdapter(new WrapAdapter());
    }

    public void addHeaderView(View view) {
        if (view.getLayoutParams() == null) view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headers.add(view);
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    public void refreshComplete() {
        refreshing = false;
        show(refreshRow, false);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        footerSpinner.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3;
            // Refresh starts only when the finger is lifted after a downward drag of more than
            // three touch slops, with the refresh row attached. The real XRecyclerView instead
            // grows its arrow-and-text header with the finger and refreshes once it is released
            // past its full height.
            if (dy > slop && refreshEnabled && listener != null && !refreshing && !loadingMore && refreshRow.getParent() == this) {
                refreshing = true;
                show(refreshRow, true);
                listener.onRefresh();
            } else if (dy < -slop) {
                // An upward drag also asks for more here, besides the scroll-idle check below. The
                // real view asks for more only when scrolling stops at or near the last item.
                loadMoreAtEnd();
            }
        }
        return handled;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) loadMoreAtEnd();
    }

    private void loadMoreAtEnd() {
        if (listener == null || !loadingMoreEnabled || loadingMore || refreshing || inner == null
                || inner.getItemCount() == 0 || footerRow.getParent() != this) return;
        loadingMore = true;
        footerSpinner.setVisibility(VISIBLE);
        listener.onLoadMore();
    }

    private int offset() {
        return 1 + headers.size();
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            return offset() + inner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return TYPE_REFRESH;
            if (position < offset()) return TYPE_HEADER - (position - 1);
            if (position == getItemCount() - 1) return TYPE_FOOTER;
            return inner.getItemViewType(position - offset());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType >= 0) return inner.onCreateViewHolder(parent, viewType);
            View view = viewType == TYPE_REFRESH ? refreshRow : viewType == TYPE_FOOTER ? footerRow : headers.get(TYPE_HEADER - viewType);
            return new ViewHolder(view) {
            };
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (holder.getItemViewType() >= 0) inner.onBindViewHolder(holder, position - offset());
        }
    }
}
