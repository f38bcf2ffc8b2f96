/*
 * Shows one of three placeholder states over a list, or hides itself: a spinner with a loading
 * text, the error text, or the empty text. setEmptyView applies a state; the text setters store a
 * new string and then re-apply the current state, so the change shows at once.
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
 * Placeholder over an empty list: the empty text, a loading spinner or the error text.
 */
public class ListEmptyView extends LinearLayout {

    public enum Status {EMPTY, LOADING, ERROR, GONE}

    private final ProgressBar mProgress;
    private final TextView mText;
    private String mEmptyText;
    private String mErrorText;
    /**
     * Kept so the text setters can redraw the same state.
     */
    private Status mStatus = Status.GONE;

    public ListEmptyView(Context context) {
        this(context, null);
    }

    public ListEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context);
        mText = new TextView(context);
        mText.setTextColor(0xff999999);
        mText.setGravity(Gravity.CENTER);
        // These 20s are raw pixels, not scaled by density.
        mText.setPadding(0, 20, 0, 20);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mEmptyText = context.getString(R.string.widget_empty);
        mErrorText = context.getString(R.string.widget_load_error);
        // Starts hidden; the empty and error texts are loaded from resources first, so this call
        // already has them.
        setEmptyView(Status.GONE);
    }

    public void setEmptyView(Status status) {
        mStatus = status;
        setVisibility(status == Status.GONE ? GONE : VISIBLE);
        mProgress.setVisibility(status == Status.LOADING ? VISIBLE : GONE);
        if (status == Status.LOADING) {
            mText.setText(R.string.widget_loading);
        } else if (status == Status.ERROR) {
            mText.setText(mErrorText);
        } else {
            // Both EMPTY and GONE end up here; for GONE the text is set, but the whole view is
            // hidden.
            mText.setText(mEmptyText);
        }
    }

    public void setEmptyText(String text) {
        mEmptyText = text;
        setEmptyView(mStatus);
    }

    public void setErrorText(String text) {
        mErrorText = text;
        setEmptyView(mStatus);
    }
}
