/*
 * Holds a row-click callback that gets the view, the position and a holder.
 */
package com.welnoto.ischool.mvp.base.adapter;

import android.view.View;

/**
 * 带行号的点击监听
 */
public class ListenerWithPosition {

    public interface OnClickWithPositionListener<T> {
        void onClick(View v, int position, T holder);
    }
}
