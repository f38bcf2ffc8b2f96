/*
 * setData rebuilds the children: for the first nine addresses at most, it adds an image from
 * PhotoGridLayout.newImage showing the middle-size address AttachHelper derives. A click passes
 * the Delegate the index, the original rather than middle-size address, and the whole list given,
 * which may hold more than nine.
 */
package com.welnoto.ischool.view.photolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.welnoto.ischool.util.AttachHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows up to nine attached photos (their middle-size images) in a grid; a tap hands the photo's index to the Delegate.
 */
public class BGANinePhotoLayout extends PhotoGridLayout {

    public interface Delegate {
        void onClickNinePhotoItem(BGANinePhotoLayout layout, View view, int position, String model, List<String> models);
    }

    private Delegate mDelegate;

    public BGANinePhotoLayout(Context context) {
        this(context, null);
    }

    public BGANinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void setData(final ArrayList<String> models) {
        // Old images are removed first, so repeated calls replace the grid rather than add to it.
        removeAllViews();
        for (int i = 0; i < models.size() && i < 9; i++) {
            final int position = i;
            View image = newImage(AttachHelper.getMiddleUrl(models.get(i)));
            image.setOnClickListener(v -> {
                if (mDelegate != null) {
                    // The delegate is read at click time, so a setDelegate after setData still
                    // takes effect.
                    mDelegate.onClickNinePhotoItem(this, v, position, models.get(position), models);
                }
            });
            addView(image);
        }
    }
}
