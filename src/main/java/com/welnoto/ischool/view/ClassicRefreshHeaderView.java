/*
 * Builds a fixed, centred grey line of text that serves as a list's pull-to-refresh header, with
 * the pull-to-refresh string and vertical padding.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * Pull-to-refresh header of a list: a "pull to refresh" line.
 */
public class ClassicRefreshHeaderView extends TextView {

    public ClassicRefreshHeaderView(Context context) {
        this(context, null);
    }

    public ClassicRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // The 16 is in dp and is turned into pixels with the display density.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setTextColor(0xff999999);
        setText(R.string.widget_pull_refresh);
    }
}
