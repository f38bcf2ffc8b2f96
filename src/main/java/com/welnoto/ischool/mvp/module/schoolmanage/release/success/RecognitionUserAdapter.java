/*
 * Binds each recognized user to one grid cell, with a rounded avatar image and a name label, using
 * the item layout passed to CommonRecyclerAdapter.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release.success;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.model.UserInfoList;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class RecognitionUserAdapter extends CommonRecyclerAdapter<UserInfoList.UserInfoModel> {

    public RecognitionUserAdapter(Context context) {
        super(context, null, R.layout.layout_item_recognition);
    }

    @Override
    public void convert(CommonRecyclerHolder holder,  UserInfoList.UserInfoModel dataItem) {
        // Null items are skipped, which leaves the cell showing whatever it held before.
        if (dataItem != null) {
            // Glide loads the avatar URL with corners of radius 15 and no margin on all sides, and
            // shows the default avatar both while loading and on failure.
            ImageView imageView = (ImageView) holder.getView(R.id.iv_avatar);
            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(App.getAppContext()).load(dataItem.avatar)
                    .transform(new RoundedCornersTransformation(15,0, RoundedCornersTransformation.CornerType.ALL)))
                    .placeholder(R.mipmap.default_avatar)).error(R.mipmap.default_avatar)).into(imageView);
            holder.setTextViewText(R.id.tv_name, dataItem.name);
        }
    }
}
