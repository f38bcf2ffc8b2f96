/*
 * Loads each banner image with Glide from whatever path the banner passes in, showing the default
 * image drawable when loading fails.
 */
package com.welnoto.ischool.mvp.module.home;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.youth.banner.loader.ImageLoader;

/**
 * 首页广告栏用 Glide 加载图片
 */
public class BannerGlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).error(R.drawable.ic_default_image).into(imageView);
    }
}
