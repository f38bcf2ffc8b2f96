/*
 * Lays out one icon-over-text child per menu entry on a circle inside a square view, starting at
 * the top and going clockwise, and sends every tap to one shared listener. initData rebuilds the
 * children, onMeasure makes the view square and caps each child at a third of its side, and
 * onLayout places the children at even angles.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Menu whose items (icon over name) sit evenly on a circle, the first at the top. A tap calls
 * ItemClickListener with the item's position and name.
 */
public class CircleMenuView extends ViewGroup {

    public interface ItemClickListener {
        void onClickItem(int position, String typeName);
    }

    /**
     * Read when a tap happens, so a listener set after initData still gets clicks; while it is
     * null, taps do nothing.
     */
    private ItemClickListener mListener;

    public CircleMenuView(Context context) {
        this(context, null);
    }

    public CircleMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * iconRes needs at least as many entries as names; earlier items are removed first, so
     * repeated calls do not pile up.
     */
    public void initData(String[] names, int[] iconRes) {
        removeAllViews();
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < names.length; i++) {
            // The click lambda captures these copies, so each item reports its own index and name.
            final int position = i;
            final String name = names[i];
            TextView item = new TextView(getContext());
            item.setText(name);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(0xff333333);
            item.setCompoundDrawablesWithIntrinsicBounds(0, iconRes[i], 0, 0);
            item.setCompoundDrawablePadding(pad);
            item.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClickItem(position, name);
                }
            });
            addView(item);
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        // Each child may take at most a third of the side, e.g. 100px on a 300px menu, which keeps
        // items smaller than the gaps on the ring.
        int spec = MeasureSpec.makeMeasureSpec(size / 3, MeasureSpec.AT_MOST);
        measureChildren(spec, spec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        float cx = (r - l) / 2f;
        float cy = (b - t) / 2f;
        // Child centres sit on a ring at 62% of the half-side, so a 300px view gives a radius of
        // 93px around (150, 150).
        float radius = Math.min(cx, cy) * 0.62f;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Angles start at -90 degrees (the top) and step by 360/count, so four items land at
            // top, right, bottom and left. With no children the loop never runs, so count is never
            // zero here.
            double angle = -Math.PI / 2 + 2 * Math.PI * i / count;
            // Subtracting half the measured size centres the child on its point of the ring.
            int x = (int) (cx + radius * Math.cos(angle) - child.getMeasuredWidth() / 2f);
            int y = (int) (cy + radius * Math.sin(angle) - child.getMeasuredHeight() / 2f);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
