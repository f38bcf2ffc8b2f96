/*
 * Draws a copy of a header row over the top of the list after the children are drawn, so the
 * current section's header stays visible while its items scroll. A creator registered for a view
 * type decides, position by position, whether that row is a header. onDrawOver walks back from the
 * first visible position to find the nearest header. It reuses one cached view holder across
 * frames and rebinds it only when the header's position or type changes, then shifts it up as the
 * next header reaches it.
 */
package com.welnoto.ischool.view;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the header row of the section at the top of a RecyclerView drawn there while its items
 * scroll under it. Header rows are the view types registered here.
 */
public class PinnedHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Returns true when the row at adapterPosition should pin; rows whose view type has no creator
     * never pin.
     */
    public interface PinnedHeaderCreator {
        boolean create(RecyclerView parent, int adapterPosition);
    }

    /**
     * Creators keyed by view type; registering the same type again replaces the earlier creator.
     */
    private final SparseArray<PinnedHeaderCreator> mCreators = new SparseArray<>();
    /**
     * Holder kept between frames, never attached to the RecyclerView, so it is measured and laid
     * out here by hand.
     */
    private RecyclerView.ViewHolder mHeader;
    private int mHeaderPosition = RecyclerView.NO_POSITION;

    public void registerTypePinnedHeader(int viewType, PinnedHeaderCreator creator) {
        mCreators.put(viewType, creator);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || parent.getChildCount() == 0) {
            return;
        }
        // If the first child has no adapter position (NO_POSITION, -1), the loop below does not
        // run and nothing is drawn.
        int first = parent.getChildAdapterPosition(parent.getChildAt(0));
        int headerPos = RecyclerView.NO_POSITION;
        // Walks backwards so a header above the first visible row still counts; e.g. first = 7
        // with a header at 3 checks 7, 6, 5, 4, 3.
        for (int i = first; i >= 0; i--) {
            if (isPinned(parent, adapter, i)) {
                headerPos = i;
                break;
            }
        }
        if (headerPos == RecyclerView.NO_POSITION) {
            return;
        }
        int type = adapter.getItemViewType(headerPos);
        // A new holder is created only when the type differs; a different position of the same
        // type just rebinds the existing holder.
        if (mHeader == null || mHeader.getItemViewType() != type || mHeaderPosition != headerPos) {
            if (mHeader == null || mHeader.getItemViewType() != type) {
                mHeader = adapter.createViewHolder(parent, type);
            }
            adapter.bindViewHolder(mHeader, headerPos);
            mHeaderPosition = headerPos;
            View view = mHeader.itemView;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Uses the exact height when the layout params fix one, otherwise lets the header take
            // up to the list's height.
            int height = lp != null && lp.height > 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST);
            view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft()
                    - parent.getPaddingRight(), View.MeasureSpec.EXACTLY), height);
            // Laid out at the origin; where it appears on screen comes from the canvas translate
            // below.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        View header = mHeader.itemView;
        // The next section's header pushes the pinned one up.
        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            // Example: a 40 px header and the next header's top at 25 gives offset -15, so the
            // pinned header is drawn 15 px higher.
            if (pos > headerPos && isPinned(parent, adapter, pos) && child.getTop() < header.getHeight()) {
                offset = child.getTop() - header.getHeight();
                break;
            }
        }
        c.save();
        // Math.min keeps the offset from ever moving the header down below the padding.
        c.translate(parent.getPaddingLeft(), Math.min(0, offset) + parent.getPaddingTop());
        header.draw(c);
        c.restore();
    }

    private boolean isPinned(RecyclerView parent, RecyclerView.Adapter adapter, int position) {
        // The bounds check keeps adapter calls off positions outside 0..itemCount-1.
        if (position < 0 || position >= adapter.getItemCount()) {
            return false;
        }
        PinnedHeaderCreator creator = mCreators.get(adapter.getItemViewType(position));
        return creator != null && creator.create(parent, position);
    }
}
