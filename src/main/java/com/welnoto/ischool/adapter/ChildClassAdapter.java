/*
 * Binds a list of Group entries to a RecyclerView, one text row per group showing its fullName in
 * the layout_item_text view. Rows are inflated with the activity passed in. The list is kept by
 * reference, so a caller that changes it must notify the adapter itself.
 */
package com.welnoto.ischool.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.ChildInfo;
import com.welnoto.ischool.model.Group;

import java.util.List;

/**
 * 孩子所在的班级：每行一个班级全名（child 是这些班级所属的孩子）
 */
public class ChildClassAdapter extends RecyclerView.Adapter<ChildClassAdapter.ViewHolder> {

    private final Activity mActivity;
    private final List<Group> mClasses;

    public ChildClassAdapter(Activity activity, List<Group> classes, ChildInfo child) {
        mActivity = activity;
        mClasses = classes;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.layout_item_text, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The row text comes straight from fullName of the group at this position.
        holder.text.setText(mClasses.get(position).fullName);
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty view instead of throwing.
        return mClasses == null ? 0 : mClasses.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.item_text);
        }
    }
}
