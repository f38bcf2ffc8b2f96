// Stands in for WaveSideBar's WaveSideBarView: a column of index letters; touching one calls the
// OnSelectIndexItemListener with it.
package com.nanchen.wavesidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WaveSideBarView extends View {

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }

    private String[] items = new String[0];
    private OnSelectIndexItemListener listener;
    private int selected = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveSideBarView(Context context) {
        this(context, null);
    }

    public WaveSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIndexItems(String... indexItems) {
        items = indexItems;
        selected = -1;
        invalidate();
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener l) {
        listener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the letters are drawn, in gray. The real view also draws the wave and an enlarged
        // bubble for the touched letter.
        if (items.length == 0) return;
        float rowHeight = (float) getHeight() / items.length;
        for (int i = 0; i < items.length; i++) {
            canvas.drawText(items[i], getWidth() / 2f, rowHeight * (i + 0.5f) - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            selected = -1;
            return true;
        }
        if (items.length == 0 || getHeight() == 0) return true;
        int index = Math.max(0, Math.min(items.length - 1, (int) (event.getY() / getHeight() * items.length)));
        if (index != selected) {
            selected = index;
            if (listener != null) listener.onSelectIndexItem(items[index]);
        }
        return true;
    }
}
