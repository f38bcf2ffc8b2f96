/*
 * Wraps one RecyclerView row and caches its child views by id, filling the cache on first lookup,
 * so binding a recycled row skips repeated findViewById. Each setter finds its view through
 * getView, casts it to the type it needs and returns this, so calls chain inside one convert call.
 * Images load through Glide or GlideUtil, and setAttach passes the activity and the attachment to
 * the row's AttachLayout.
 */
package com.welnoto.ischool.base;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.model.AttachV2;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.view.AttachLayout;
import com.welnoto.ischool.view.MixtureTextView;

/**
 * BaseRecyclerAdapter 的 holder：缓存子 View，提供常用设置方法
 */
public class BaseRecyclerHolder extends RecyclerView.ViewHolder {
    /**
     * The cache lives as long as the holder, and RecyclerView reuses that holder for many
     * positions.
     */
    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseRecyclerHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so a type mismatch fails with a ClassCastException at the
        // caller's assignment.
        return (T) view;
    }

    public BaseRecyclerHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public BaseRecyclerHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    /**
     * 文本中的链接可点击
     */
    public BaseRecyclerHolder setTextMovementMethod(int viewId) {
        TextView view = getView(viewId);
        // LinkMovementMethod makes link spans in the text respond to taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    public BaseRecyclerHolder setMixtureText(int viewId, String content) {
        MixtureTextView view = getView(viewId);
        view.setText(content);
        return this;
    }

    public BaseRecyclerHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public BaseRecyclerHolder setAvatarByUrl(int viewId, String url) {
        // The cast picks the ImageView overload; GlideUtil decides how the avatar is loaded.
        GlideUtil.setAvatar(url, (ImageView) getView(viewId));
        return this;
    }

    /**
     * 圆形头像
     */
    public BaseRecyclerHolder setCircleAvatarByUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        // Glide.with(view) ties the request to the view's lifecycle, and into(view) replaces any
        // earlier request on that view, so a recycled row shows this URL's image.
        Glide.with(view).load(url).circleCrop().into(view);
        return this;
    }

    public BaseRecyclerHolder setViewVisible(int viewId, int visibility) {
        // visibility takes View.VISIBLE, View.INVISIBLE or View.GONE.
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public BaseRecyclerHolder setViewBackground(int viewId, Drawable drawable) {
        getView(viewId).setBackground(drawable);
        return this;
    }

    public BaseRecyclerHolder setViewOnClickListener(int viewId, View.OnClickListener listener) {
        // A listener set here replaces the view's previous one, so rebinding a recycled row does
        // not add more listeners.
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public BaseRecyclerHolder setViewLongClickListener(int viewId, View.OnLongClickListener listener) {
        getView(viewId).setOnLongClickListener(listener);
        return this;
    }

    /**
     * 行内的附件（语音、图片、视频、转发）
     */
    public BaseRecyclerHolder setAttach(int viewId, Activity activity, AttachV2 attach) {
        AttachLayout view = getView(viewId);
        view.create(activity, attach);
        return this;
    }
}
