/*
 * A TextView subclass with the three standard constructors and no added behaviour, so any glyph
 * appearance comes from the text and styling set on it.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows icon-font glyphs (the R.string.icon_* texts).
 */
public class IconTextView extends TextView {

    public IconTextView(Context context) {
        super(context);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
