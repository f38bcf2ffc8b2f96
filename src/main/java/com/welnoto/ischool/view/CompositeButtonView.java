/*
 * Builds a one-line settings-style row from XML attributes: a title on the left, then a grey
 * single-line value and an arrow glyph on the right. After construction only the value text can
 * change, through setContentText.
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
 * Menu row: a title (attr cbvTitle), a content text on the right (cbvContent) and an arrow.
 */
public class CompositeButtonView extends LinearLayout {

    private final TextView mContent;

    public CompositeButtonView(Context context) {
        this(context, null);
    }

    public CompositeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        // Both texts are read from the TypedArray before it is recycled; a missing attribute
        // leaves that text empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompositeButtonView);
        TextView title = new TextView(context);
        title.setTextColor(0xff333333);
        title.setTextSize(15);
        title.setText(a.getString(R.styleable.CompositeButtonView_cbvTitle));
        mContent = new TextView(context);
        mContent.setTextColor(0xff999999);
        mContent.setSingleLine(true);
        mContent.setText(a.getString(R.styleable.CompositeButtonView_cbvContent));
        a.recycle();
        IconTextView arrow = new IconTextView(context);
        arrow.setText(R.string.icon_arrowBright);
        arrow.setTextColor(0xff999999);
        arrow.setPadding(pad / 2, 0, 0, 0);
        // With zero width and weight 1, the title takes all the remaining space and pushes the
        // value and the arrow to the right edge.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mContent);
        addView(arrow);
    }

    public void setContentText(String text) {
        mContent.setText(text);
    }
}
