package com.welnoto.ischool.view;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * Icon glyph drawn with a vertical gradient from the text colour to a lighter shade of it.
 */
public class IconGradientTextView extends IconTextView {

    public IconGradientTextView(Context context) {
        super(context);
    }

    public IconGradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int color = getCurrentTextColor();
        getPaint().setShader(new LinearGradient(0, 0, 0, h, color, (color & 0x00ffffff) | 0x99000000,
                Shader.TileMode.CLAMP));
    }
}
