/*
 * Builds a fixed row for the drawer menu from two XML attributes: an icon glyph followed by its
 * title, vertically centred, with 14dp padding.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * Row of the home drawer menu: an icon glyph (attr hnmIcon) and a title (hnmTitle).
 */
public class HomeNavMenuView extends LinearLayout {

    public HomeNavMenuView(Context context) {
        this(context, null);
    }

    public HomeNavMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        // Both texts are read before the TypedArray is recycled; a missing attribute leaves that
        // view empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HomeNavMenuView);
        IconTextView icon = new IconTextView(context);
        icon.setTextSize(20);
        icon.setTextColor(0xff666666);
        icon.setText(a.getString(R.styleable.HomeNavMenuView_hnmIcon));
        // The right padding reuses the row padding, which spaces the icon away from the title.
        icon.setPadding(0, 0, pad, 0);
        TextView title = new TextView(context);
        title.setTextSize(15);
        title.setTextColor(0xff333333);
        title.setText(a.getString(R.styleable.HomeNavMenuView_hnmTitle));
        a.recycle();
        addView(icon);
        addView(title);
    }
}
