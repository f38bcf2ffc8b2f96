/*
 * Shows each path in the list as a center-cropped ImageView that Glide loads from the file, and
 * reports taps through an optional listener. The item views are built in code, with no layout
 * file. setData swaps in both the activity and the list, then redraws every row.
 */
package com.welnoto.ischool.mvp.module.sendTopic;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the chosen image paths; a tap reports the item's position.
 */
public class NewImagePickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity;
    /**
     * Starts empty, so getItemCount is 0 and no row is bound before setData supplies the activity
     * that Glide needs.
     */
    private ArrayList<String> mPaths = new ArrayList<>();
    private OnRecyclerViewItemClickListener mListener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(android.view.View view, int position);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mListener = listener;
    }

    public void setData(Activity activity, ArrayList<String> paths) {
        mActivity = activity;
        // The caller's list is kept, not copied, so later changes to it appear on the next redraw.
        mPaths = paths;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // ViewHolder is abstract, so an empty anonymous subclass wraps the ImageView.
        return new RecyclerView.ViewHolder(image) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageView image = (ImageView) holder.itemView;
        Glide.with(mActivity).load(new File(mPaths.get(position))).into(image);
        // The listener is checked at click time, so one set after binding still receives taps.
        image.setOnClickListener(v -> {
            if (mListener != null) {
                // The position is read when the tap happens, not when the row was bound, so it
                // stays right after items move. It is NO_POSITION (-1) while the row is being
                // removed.
                mListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPaths.size();
    }
}
