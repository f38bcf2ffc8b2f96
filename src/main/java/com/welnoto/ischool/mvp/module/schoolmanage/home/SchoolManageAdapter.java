/*
 * Fills one topic row from a TopicV2 and clears the adapter's data on request. convert writes the
 * author name, a TimeUtils time string and the text, shows the first attached image only when one
 * exists, and loads the honor icon on every bind. destroy empties the inherited mData list in
 * place. The base adapter gets no initial data, only the row layout.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.home;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.AttachV2;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.TimeUtils;

/**
 * 校风话题的行：发布人、时间、内容、照片与勋章
 */
public class SchoolManageAdapter extends CommonRecyclerAdapter<TopicV2> {

    public SchoolManageAdapter(Context context) {
        super(context, null, R.layout.layout_item_school_manage);
    }

    @Override
    public void convert(CommonRecyclerHolder holder, TopicV2 item) {
        // A topic with no author shows an empty name instead of failing on item.author.
        holder.setTextViewText(R.id.tv_name, item.author == null ? "" : item.author.userName);
        holder.setTextViewText(R.id.tv_time, TimeUtils.millis2StringIschool(item.createTs));
        holder.setTextViewText(R.id.tv_content, item.content);
        AttachV2 attach = item.getAttach();
        ImageView image = holder.getView(R.id.iv_image);
        // Each check covers its own gap: no attachment, no image list, or an empty list. Only
        // image 0 is shown, so a topic with 4 images shows 1.
        boolean hasImage = attach != null && attach.images != null && !attach.images.isEmpty();
        // Visibility is set on both branches so that a holder reused from a topic with a photo
        // stops showing it.
        image.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        if (hasImage) {
            GlideUtil.setMiddleImage(attach.images.get(0).url, image);
        }
        ImageView honor = holder.getView(R.id.iv_honor_icon);
        // Unlike the photo, the honor icon has no presence check. Whatever url the topic holds
        // goes to GlideUtil.
        GlideUtil.setRawImage(item.honorIconUrl, honor);
    }

    /** 页面关闭时清空数据 */
    public void destroy() {
        mData.clear();
    }
}
