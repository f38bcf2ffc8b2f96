/*
 * Binds each check entry to either a text-only row or an image row, chosen by whether the entry
 * has an image. The date header appears on an entry only when its calendar day differs from the
 * previous entry's. Tapping an image row opens the image viewer with every image entry in list
 * order, starting at the tapped one.
 */
package com.welnoto.ischool.mvp.module.congestion_check;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ImagesActivity;
import com.welnoto.ischool.model.ActionModel;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.Utils;

import java.util.ArrayList;

public class CongestionCheckAdapter extends CommonRecyclerAdapter<ActionModel.ActionItem> implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {

    public CongestionCheckAdapter(Context context) {
        // No initial data; entries arrive through setData and addData.
        super(context, null, R.layout.item_school_new);
    }

    @Override
    public void convert(CommonRecyclerHolder holder, ActionModel.ActionItem actionItem) {
        // A null entry binds nothing.
        if (actionItem == null) return;

        // The time is parsed once and then used for the day, month, clock and header comparison.
        long time = TimeUtils.string2Millis(actionItem.atime);
        // For example, a time of 03-05 14:20:07 gives "05日", "03月" and "14:20:07".
        String day = TimeUtils.millis2StringIschool(time, "dd") + "日";
        String month = TimeUtils.millis2StringIschool(time, "MM") + "月";
        String clock = TimeUtils.millis2StringIschool(time, "HH:mm:ss");
        if (TextUtils.isEmpty(actionItem.image)) {
            holder.setViewVisible(View.VISIBLE, R.id.item_check_dorm);
            holder.setViewVisible(View.GONE, R.id.item_check_school);
            holder.setTextViewText(R.id.item_check_dorm_time, clock);
            holder.setTextViewText(R.id.item_check_dorm_action, actionItem.mtext);
        } else {
            holder.setViewVisible(View.GONE, R.id.item_check_dorm);
            holder.setViewVisible(View.VISIBLE, R.id.item_check_school);


            final ImageView imageView = (ImageView) holder.getView(R.id.item_check_image);
            // The logo is set before loading so a recycled view does not briefly show another
            // row's picture, and the logo is also the error fallback.
            imageView.setImageDrawable(ResourceHelper.getDrawable(R.drawable.item_logo));
            Glide.with(Utils.getContext())
                    .load(AttachHelper.getUrlByExtForIschool(actionItem.image, "min"))
                    .dontAnimate()
                    .error(ResourceHelper.getDrawable(R.drawable.item_logo))
                    .into(imageView);


            holder.setTextViewText(R.id.item_check_action, actionItem.mtext);
            holder.setTextViewText(R.id.item_check_time, clock);
        }

        // Show the date header only on the first item of each day
        int position = holder.getAdapterPosition();
        // The comparison includes the year, so the same day of the month in different years still
        // gets a header; INVISIBLE keeps the header's space so rows stay aligned.
        if (position != 0 &&
                TimeUtils.millis2StringIschool(time, "yyyy:MM:dd").equals(TimeUtils.millis2StringIschool(TimeUtils.string2Millis(mData.get(position - 1).atime), "yyyy:MM:dd"))) {

            holder.setViewVisible(View.INVISIBLE, R.id.item_check_date);
        } else {
            holder.setViewVisible(View.VISIBLE, R.id.item_check_date);
            holder.setTextViewText(R.id.item_check_day, day);
            holder.setTextViewText(R.id.item_check_month, month);
        }

        // Both views get the listener, and onClick ignores the dorm view.
        holder.setOnClickListener(CongestionCheckAdapter.this,
                R.id.item_check_image,
                R.id.item_check_dorm);
    }

    @Override
    public void onClick(View v, int position, CommonRecyclerHolder holder) {
        // Clicks on the dorm entry do nothing; others open the image viewer
        if (v.getId() != R.id.item_check_dorm) {
            // Only items with an image are added, and the index passed below counts the image
            // items before the tapped row.
            ArrayList<String> images = new ArrayList<>();
            // Example: entries [image, text, image, image] and a tap at position 2 give index 1
            // and three images, so the viewer opens on the second image.
            int index = 0;
            for (int i = 0; i < mData.size(); i++) {
                ActionModel.ActionItem item = mData.get(i);
                if (TextUtils.isEmpty(item.image)) continue;
                if (i < position) index++;
                images.add(item.image);
            }
            Intent intent = new Intent(mContext, ImagesActivity.class);
            intent.putStringArrayListExtra("extra_images", images);
            intent.putExtra("image_index", index);
            intent.putExtra("com.welnoto.ischool.activity.ImagesActivity.IS_FROM_ISCHOOL", true);
            mContext.startActivity(intent);
        }
    }
}
