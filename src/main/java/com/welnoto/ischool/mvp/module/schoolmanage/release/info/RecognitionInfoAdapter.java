/*
 * Fills each row of the recognition grid with one person's avatar, name and class name. The base
 * adapter inflates the item layout and calls convert for each item. Avatars load through Glide
 * with rounded corners and a default image.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release.info;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.model.UserInfoList;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class RecognitionInfoAdapter extends CommonRecyclerAdapter<UserInfoList.UserInfoModel> {

    public RecognitionInfoAdapter(Context context) {
        // Starts with no data; the activity supplies the list later through setData.
        super(context, null, R.layout.layout_item_recognition_info);
    }

    @Override
    public void convert(CommonRecyclerHolder holder, UserInfoList.UserInfoModel item) {
        // A null item leaves the row's views as they are.
        if (item != null) {
            ImageView imageView = (ImageView) holder.getView(R.id.iv_avatar);
            // Uses the application context, so the load is not tied to the activity's lifecycle.
            // Corners are rounded with radius 15 and margin 0 on all sides. The default avatar
            // shows while loading and when the load fails.
            Glide.with(App.getAppContext())
                    .load(item.avatar)
                    .transform(new RoundedCornersTransformation(15, 0, RoundedCornersTransformation.CornerType.ALL))
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .into(imageView);
            // Both labels come straight from the model.
            holder.setTextViewText(R.id.tv_name, item.name);
            holder.setTextViewText(R.id.tv_className, item.class_name);
        }
    }
}
