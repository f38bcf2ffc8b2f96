// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): a vertical
// layout holding its header above its content child (the last child). Pulling down while the content is
// at its top refreshes, pulling up while it is at its end loads more; each calls its listener, and
// finishRefresh/finishLoadMore end the state.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private View header;
    private Integer primaryColor;
    private boolean enableRefresh = true, enableLoadMore = true, disableContentWhenLoading;
    private boolean refreshing, loading, noMoreData;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setRefreshHeader(View header) {
        if (this.header != null) removeView(this.header);
        this.header = header;
        header.setVisibility(refreshing ? VISIBLE : GONE);
        if (primaryColor != null) header.setBackgroundColor(primaryColor);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPrimaryColorsId(int... colorIds) {
        if (colorIds.length == 0) return;
        primaryColor = ContextCompat.getColor(getContext(), colorIds[0]);
        if (header != null) header.setBackgroundColor(primaryColor);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    public void setDisableContentWhenLoading(boolean disable) {
        disableContentWhenLoading = disable;
    }

    /** Starts a refresh on the next turn of the main loop, as a pull would. */
    public void autoRefresh() {
        MAIN.post(this::startRefresh);
    }

    public void finishRefresh() {
        refreshing = false;
        // The header simply disappears here; the real layout animates it back up.
        if (header != null) header.setVisibility(GONE);
    }

    public void finishLoadMore() {
        loading = false;
    }

    public void finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
    }

    private void startRefresh() {
        if (refreshing) return;
        refreshing = true;
        noMoreData = false;
        if (header != null) header.setVisibility(VISIBLE);
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (disableContentWhenLoading && (refreshing || loading)) return true;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !refreshing && !loading) {
            float dy = ev.getY() - downY;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3;
            View content = getChildAt(getChildCount() - 1);
            if (content == null || content == header) return handled;
            // Refresh starts only when the finger is lifted after a downward drag of more than
            // three touch slops. The real layout moves the header and content with the finger and
            // refreshes when they are released past the header's trigger height.
            if (dy > slop && enableRefresh && !content.canScrollVertically(-1)) {
                startRefresh();
            } else if (dy < -slop && enableLoadMore && !noMoreData && loadMoreListener != null
                    && !content.canScrollVertically(1)) {
                loading = true;
                loadMoreListener.onLoadMore(this);
            }
        }
        return true;
    }
}
