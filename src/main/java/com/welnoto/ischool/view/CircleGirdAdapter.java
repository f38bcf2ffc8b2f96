/*
 * Grid adapter that shows one image per URL in the given list. getView inflates a cell holding one
 * ImageView, or reuses a recycled cell through the Viewholder stored in its tag. It then has Glide
 * load the URL rewritten by AttachHelper.getMlogoUrl, with a default image while loading and on
 * error.
 */
package com.welnoto.ischool.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.util.AttachHelper;

import java.util.List;

public class CircleGirdAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<String> mImages;
    /**
     * Holds only the holder of the cell most recently bound by getView, and is replaced on each
     * call.
     */
    private Viewholder viewholder;

    public CircleGirdAdapter(List<String> mImages, LayoutInflater mInflater) {
        // The caller's list is kept rather than copied, so the count and items follow later
        // changes to it.
        this.mImages = mImages;
        this.mInflater = mInflater;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object getItem(int position) {

        return mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewholder = new Viewholder();
            // A new cell is inflated without a parent and gets its layout params when the grid
            // adds it.
            convertView = mInflater.inflate(R.layout.view_circle_item_imagegrid_child,
                    null);
            viewholder.mCircle_gridimage_item = (ImageView) convertView.findViewById(R.id.circle_gridimage_item);
            //viewholder  tag进行存储
            convertView.setTag(viewholder);
        } else {

            viewholder = (Viewholder) convertView.getTag();

        }

        // Runs on every bind, including recycled cells, so a reused cell always shows the image
        // for its current position.
        Glide.with(parent.getContext())
                .load(AttachHelper.getMlogoUrl(mImages.get(position)))
                .placeholder(R.drawable.ic_default_image)
                .error(R.drawable.ic_default_image)
                .into(viewholder.mCircle_gridimage_item);
        return convertView;
    }

    public static class Viewholder {
        public ImageView mCircle_gridimage_item;
    }
}
