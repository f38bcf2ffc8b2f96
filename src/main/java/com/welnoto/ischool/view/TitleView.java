/*
 * Inflates widget_title_bar into itself as a vertical LinearLayout and keeps its children in
 * fields; each setter then changes the text, listener, visibility or size of one child. The left
 * button starts with the back icon string but has no click action until setLeftButtonAsFinish or
 * setLeftButtonOnClickListener is called. A background given in XML is kept, and main_color is
 * only the fallback.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * Title bar: a left icon button (back by default), a centred title and a right text/icon button.
 */
public class TitleView extends LinearLayout {

    /**
     * Protected fields let subclasses reach the inflated children directly.
     */
    protected TextView mLeftButton;
    /** Second left icon, hidden until a screen shows it (e.g. a close icon beside back). */
    public TextView mLeftIcon;
    protected TextView mTitle;
    protected TextView mRightButton;
    protected TextView mRightIntoButton;
    private View mStatusBar;
    private View mBottomLine;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Checked after super has applied the XML attributes, so a background set in XML wins over
        // the default.
        if (getBackground() == null) {
            setBackgroundResource(R.color.main_color);
        }
        inflate(context, R.layout.widget_title_bar, this);
        mStatusBar = findViewById(R.id.title_status_bar);
        mLeftButton = findViewById(R.id.title_left);
        mLeftIcon = findViewById(R.id.title_left_icon);
        mTitle = findViewById(R.id.title_text);
        mRightButton = findViewById(R.id.title_right);
        mRightIntoButton = findViewById(R.id.title_right_into);
        mBottomLine = findViewById(R.id.title_bottom_line);
        mLeftButton.setText(R.string.icon_back);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    /** Background colour of the bar. */
    public void setTitleColor(int color) {
        setBackgroundColor(color);
    }

    public void showBottomLine(boolean show) {
        mBottomLine.setVisibility(show ? VISIBLE : GONE);
    }

    /** Room for a translucent status bar above the bar's content. */
    public void setStatusBarHeight(int height) {
        // Changes the existing layout params in place; requestLayout is what makes the new height
        // take effect.
        mStatusBar.getLayoutParams().height = height;
        mStatusBar.requestLayout();
    }

    public void setLeftButtonAsFinish(final Activity activity) {
        // Finishes the activity passed in, not whatever context inflated the view.
        mLeftButton.setOnClickListener(v -> activity.finish());
    }

    public void setLeftButtonText(String text) {
        mLeftButton.setText(text);
    }

    public void setLeftButtonOnClickListener(OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }

    public void setRightButtonText(String text) {
        mRightButton.setText(text);
    }

    public void setRightButtonTextSize(int sp) {
        // Size is set in sp, so it follows the user's font scale.
        mRightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setRightButtonTextVisibility(int visibility) {
        mRightButton.setVisibility(visibility);
    }

    public void setRightButtonOnClickListener(OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    public void enableRightButton(boolean enable) {
        mRightButton.setEnabled(enable);
        // A disabled button is drawn at 40% opacity as well as ignoring taps.
        mRightButton.setAlpha(enable ? 1f : 0.4f);
    }

    /**
     * Gives callers the right button itself for changes the setters don't cover.
     */
    public TextView getRightTextView() {
        return mRightButton;
    }
}
