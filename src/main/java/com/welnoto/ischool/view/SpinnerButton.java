/*
 * Builds its two children in code inside a centred LinearLayout: a single-line title read from
 * sbTitle and an IconTextView showing the down-arrow icon string. setTitleText replaces the title
 * later, for example once the caller knows the chosen value.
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
 * Filter button: the chosen title (attr sbTitle) with a down arrow; the caller opens the choices.
 */
public class SpinnerButton extends LinearLayout {

    private final TextView mTitle;

    public SpinnerButton(Context context) {
        this(context, null);
    }

    public SpinnerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Styled attributes are read once and recycled; when sbTitle is missing, getString returns
        // null and the title starts empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpinnerButton);
        mTitle = new TextView(context);
        mTitle.setTextColor(0xff333333);
        mTitle.setSingleLine(true);
        mTitle.setText(a.getString(R.styleable.SpinnerButton_sbTitle));
        a.recycle();
        IconTextView arrow = new IconTextView(context);
        arrow.setTextColor(0xff999999);
        arrow.setText(R.string.icon_arrowBdown);
        // Title added first, so the arrow sits after it.
        addView(mTitle);
        addView(arrow);
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }
}
