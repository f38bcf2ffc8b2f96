/*
 * Builds a section header row for the home screen from XML attributes: a title, a small red dot
 * that starts hidden, a flexible spacer, and an icon glyph at the right edge. showTips and
 * hideTips change only the dot, and the icon's click listener is set from outside.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * Section title on the home screen: a title (attr hitTitle), a red dot for news and an icon
 * button on the right (attr hitIcon).
 */
public class HomeItemTitleView extends LinearLayout {

    private final View mTips;
    private final IconTextView mIcon;

    public HomeItemTitleView(Context context) {
        this(context, null);
    }

    public HomeItemTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        setPadding(pad, pad, pad, pad);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HomeItemTitleView);
        TextView title = new TextView(context);
        title.setTextColor(0xff333333);
        title.setTextSize(16);
        title.setText(a.getString(R.styleable.HomeItemTitleView_hitTitle));
        mIcon = new IconTextView(context);
        mIcon.setTextColor(0xff666666);
        mIcon.setTextSize(18);
        mIcon.setText(a.getString(R.styleable.HomeItemTitleView_hitIcon));
        a.recycle();
        mTips = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xffff3b30);
        mTips.setBackground(dot);
        mTips.setVisibility(GONE);
        // An 8dp circle with a 4dp left margin, so it sits just after the title.
        int dotSize = (int) (8 * density);
        LayoutParams dotParams = new LayoutParams(dotSize, dotSize);
        dotParams.leftMargin = dotSize / 2;
        // The order of the addView calls sets the order from left to right: title, dot, spacer,
        // icon.
        addView(title);
        addView(mTips, dotParams);
        // A zero-width view with weight 1 takes the leftover width and pushes the icon to the
        // right.
        addView(new View(context), new LayoutParams(0, 1, 1));
        addView(mIcon);
    }

    public void showTips() {
        mTips.setVisibility(VISIBLE);
    }

    public void hideTips() {
        mTips.setVisibility(GONE);
    }

    public void setIconTextClickListener(OnClickListener listener) {
        // Only the icon is clickable through this method; the rest of the row gets no listener
        // from it.
        mIcon.setOnClickListener(listener);
    }
}
