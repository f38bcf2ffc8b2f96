/*
 * Stacks three children in a FrameLayout: a centre-cropped thumbnail filling the view, the
 * platform play icon centred over it, and the platform delete icon at the top end, which starts
 * GONE. Click and long-click listeners go on the thumbnail image rather than the frame, and the
 * remove listener goes on the delete icon. Each setter wraps one single-method listener interface
 * in a lambda. The callbacks carry no arguments, so the owner must tell items apart through its
 * own references.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Thumbnail of a chosen video with a play mark and a remove button in its corner (hidden until
 * the owner shows it). The owner keeps the video path in the view's tag.
 */
public class VideoListItemView extends FrameLayout {

    public interface OnVideoListItemClickListener {
        void onVideoListItemClick();
    }

    public interface OnVideoListItemLongClickListener {
        void onVideoListItemLongClick();
    }

    public interface OnRemoveVideoItemClickListener {
        void onRemoveVideoItemClick();
    }

    private final ImageView mImage;
    private final ImageView mRemove;

    public VideoListItemView(Context context) {
        this(context, null);
    }

    public VideoListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added first so it is drawn beneath the play mark and remove button.
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageView play = new ImageView(context);
        play.setImageResource(android.R.drawable.ic_media_play);
        addView(play, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mRemove = new ImageView(context);
        mRemove.setImageResource(android.R.drawable.ic_delete);
        mRemove.setVisibility(GONE);
        // Added last, so it is drawn on top and gets taps where it overlaps the thumbnail.
        addView(mRemove, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setVideo(Bitmap thumb) {
        // Only the picture changes; the play mark stays over any thumbnail, including a null one.
        mImage.setImageBitmap(thumb);
    }

    public View getImageRemove() {
        return mRemove;
    }

    public void setRemoveButtonVisibility(int visibility) {
        mRemove.setVisibility(visibility);
    }

    public void setOnVideoListItemClickListener(final OnVideoListItemClickListener listener) {
        // Replaces any earlier click listener on the thumbnail.
        mImage.setOnClickListener(v -> listener.onVideoListItemClick());
    }

    public void setOnVideoListItemLongClickListener(final OnVideoListItemLongClickListener listener) {
        mImage.setOnLongClickListener(v -> {
            listener.onVideoListItemLongClick();
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    public void setOnRemoveVideoItemClickListener(final OnRemoveVideoItemClickListener listener) {
        mRemove.setOnClickListener(v -> listener.onRemoveVideoItemClick());
    }
}
