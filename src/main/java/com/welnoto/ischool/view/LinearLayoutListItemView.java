/*
 * Builds a list row from XML attributes: a title that fills the free width, a grey text on the
 * right and an arrow glyph. Only the right text can change later, and a registered listener
 * receives the clicked row view itself as its argument.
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
 * List row: a title (attr lliTitle), a right text (lliRightText) and an arrow; a tap calls
 * OnLinearLayoutListItemClickListener with this view.
 */
public class LinearLayoutListItemView extends LinearLayout {

    public interface OnLinearLayoutListItemClickListener {
        /**
         * The argument passed is the clicked View, typed as Object.
         */
        void onLinearLayoutListItemClick(Object args);
    }

    private final TextView mRightText;

    public LinearLayoutListItemView(Context context) {
        this(context, null);
    }

    public LinearLayoutListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearLayoutListItemView);
        TextView title = new TextView(context);
        title.setTextColor(0xff333333);
        title.setTextSize(15);
        title.setText(a.getString(R.styleable.LinearLayoutListItemView_lliTitle));
        mRightText = new TextView(context);
        mRightText.setTextColor(0xff999999);
        mRightText.setText(a.getString(R.styleable.LinearLayoutListItemView_lliRightText));
        a.recycle();
        IconTextView arrow = new IconTextView(context);
        arrow.setText(R.string.icon_arrowBright);
        arrow.setTextColor(0xff999999);
        arrow.setPadding(pad / 2, 0, 0, 0);
        // With zero width and weight 1, the title fills the remaining space, so the right text and
        // the arrow sit against the right edge.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mRightText);
        addView(arrow);
    }

    public void setRightText(String text) {
        mRightText.setText(text);
    }

    public void setOnLinearLayoutListItemClickListener(final OnLinearLayoutListItemClickListener listener) {
        // Replaces any earlier click listener on the row; the listener has to be non-null, since
        // the lambda calls it without a check.
        setOnClickListener(v -> listener.onLinearLayoutListItemClick(v));
    }
}
