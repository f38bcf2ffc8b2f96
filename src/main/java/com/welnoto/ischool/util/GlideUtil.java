/*
 * Loads images into ImageViews with Glide. Attachment URLs are first rewritten to a size variant
 * through AttachHelper, while setRawImage loads the URL unchanged. Each load is tied to the
 * lifecycle of the view's context.
 */
package com.welnoto.ischool.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * 网络图片加载
 */
public class GlideUtil {

    /**
     * 圆形头像（小图）
     */
    public static void setAvatar(String url, ImageView iv) {
        Glide.with(iv.getContext()).load(AttachHelper.getMmlogoUrl(url)).circleCrop()
                .placeholder(R.drawable.def_user_icon).error(R.drawable.def_user_icon).into(iv);
    }

    /**
     * 头像做模糊背景
     */
    public static void setAvatarBg(String url, ImageView iv) {
        // BlurTransformation(25, 3) blurs with radius 25 after downsampling by 3. There is no
        // placeholder or error image here.
        Glide.with(iv.getContext()).load(AttachHelper.getMmlogoUrl(url))
                .transform(new BlurTransformation(25, 3)).into(iv);
    }

    public static void setRawImage(String url, ImageView iv) {
        Glide.with(iv.getContext()).load(url).into(iv);
    }

    public static void setMiddleImage(String url, ImageView iv) {
        // Unlike setAvatar, this uses no circle crop or placeholder; only the error image is set.
        Glide.with(iv.getContext()).load(AttachHelper.getMiddleUrl(url)).error(R.drawable.def_user_icon).into(iv);
    }

    public static void setBigImage(String url, ImageView iv) {
        Glide.with(iv.getContext()).load(AttachHelper.getBigUrl(url)).error(R.drawable.def_user_icon).into(iv);
    }
}
