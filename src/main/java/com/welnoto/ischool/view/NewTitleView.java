package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Title bar with a second right button ("into") left of the right button.
 */
public class NewTitleView extends TitleView {

    public NewTitleView(Context context) {
        this(context, null);
    }

    public NewTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRightIntoButtonText(String text) {
        mRightIntoButton.setText(text);
        mRightIntoButton.setVisibility(VISIBLE);
    }

    public void setRightButtonIntoOnClickListener(OnClickListener listener) {
        mRightIntoButton.setOnClickListener(listener);
    }
}
