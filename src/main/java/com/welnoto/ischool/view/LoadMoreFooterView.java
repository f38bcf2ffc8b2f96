/*
 * A footer for a paged list with four states: hidden, loading with a small spinner, an error text,
 * or an end-of-list text. setStatus records the state and shows it, and canLoadMore lets the list
 * decide from that state whether to ask for the next page.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * Load-more footer of a paged list: hidden, loading, load error or the end of the list.
 */
public class LoadMoreFooterView extends LinearLayout {

    public enum Status {GONE, LOADING, ERROR, THE_END}

    private final ProgressBar mProgress;
    private final TextView mText;
    private Status mStatus;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mText = new TextView(context);
        mText.setTextColor(0xff999999);
        mText.setPadding(pad, 0, 0, 0);
        addView(mProgress);
        addView(mText);
        // Sets the first state, so mStatus is never null after construction.
        setStatus(Status.GONE);
    }

    public void setStatus(Status status) {
        mStatus = status;
        setVisibility(status == Status.GONE ? GONE : VISIBLE);
        mProgress.setVisibility(status == Status.LOADING ? VISIBLE : GONE);
        // GONE also gets the end text, but the footer is hidden in that state.
        mText.setText(status == Status.LOADING ? R.string.widget_loading
                : status == Status.ERROR ? R.string.widget_load_error : R.string.widget_the_end);
    }

    /** A next page may be asked for unless one is loading or the list has ended. */
    public boolean canLoadMore() {
        // GONE and ERROR allow a new request, so a failed page can be tried again; LOADING and
        // THE_END block it.
        return mStatus == Status.GONE || mStatus == Status.ERROR;
    }
}
