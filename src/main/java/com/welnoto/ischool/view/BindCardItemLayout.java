/*
 * Compound row that inflates layout_bind_card_item into itself, holding an image, a centre text
 * and a tappable icon text. The constructor applies optional values from the BindCardItemLayout
 * styleable attributes, and the public setters change the same three views afterwards, including
 * loading the image from a URL with Glide.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welnoto.ischool.R;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.Utils;

public class BindCardItemLayout extends LinearLayout {

    private TextView mTextView;
    private ImageView mImageView;
    private IconTextView mIconTextView;

    public BindCardItemLayout(Context context) {
        // The shorter constructors chain to the three-argument one, so initView and the attribute
        // reading run once whatever way the view is created.
        this(context, null);
    }

    public BindCardItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BindCardItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The child views must exist before the attributes are applied to them, so inflation comes
        // first.
        initView(context);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.BindCardItemLayout);

        // Reads the styleable values by index: 0 is the icon background, 1 the icon text, 2 the
        // image and 3 the centre text.
        Drawable Imagedrawable = mTypedArray.getDrawable(2);
        String text = mTypedArray.getString(3);
        String iconText = mTypedArray.getString(1);
        Drawable backgroundDrawable = mTypedArray.getDrawable(0);

        // Each value is applied only when it is set, so anything missing keeps the default from
        // the inflated layout.
        if (Imagedrawable != null) {
            mImageView.setImageDrawable(Imagedrawable);
        }
        if (!TextUtils.isEmpty(text)) {
            mTextView.setText(text);
        }
        if (!TextUtils.isEmpty(iconText)) {
            mIconTextView.setText(iconText);
        }
        if (backgroundDrawable != null) {
            // setBackground exists only from API 16 (JELLY_BEAN), and older devices use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mIconTextView.setBackground(backgroundDrawable);
            } else {
                mIconTextView.setBackgroundDrawable(backgroundDrawable);
            }
        }

        // The TypedArray has to be recycled once its values are read.
        mTypedArray.recycle();

    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_bind_card_item, this);
        mImageView = (ImageView) findViewById(R.id.imageView);
        mTextView = (TextView) findViewById(R.id.tv_direction);
        mIconTextView = (IconTextView) findViewById(com.hkyc.shouxinteacher.ischool.R.id.btn_take_picture);
    }


    /**
     * 设置图标的位图资源
     */
    public void setImageResource(int resid) {
        mImageView.setImageResource(resid);
    }


    /**
     * 设置图标Drawble
     */
    public void setImageDrawble(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    /**
     * 设置图标网络图片
     */
    public void setImageFromUrl(String url) {
        // An http URL that ends in ".." or "./" is replaced by AttachHelper.getMiddleUrl. Any
        // other URL, including an empty one, is passed to Glide unchanged.
        if (!TextUtils.isEmpty(url) && url.startsWith("http") && (url.endsWith("..") || url.endsWith("./"))) {
            url = AttachHelper.getMiddleUrl(url);
        }
        // Loads with the context from Utils.getContext() into a SimpleTarget that sets the
        // drawable once it is ready. No placeholder is set, so the previous image stays until the
        // load finishes.
        Glide.with(Utils.getContext()).load(url)
                .dontAnimate()
                .into(new SimpleTarget<Drawable>() {

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        mImageView.setImageDrawable(resource);
                    }
                });
    }

    /**
     * 设置中间字符串
     */
    public void setText(CharSequence text) {
        mTextView.setText(text);

    }

    public void setText(int textResId) {
        mTextView.setText(textResId);

    }

    /**
     * 设置图标文字
     */
    public void setIconText(CharSequence text) {
        mIconTextView.setText(text);

    }

    public void setIconText(int textResId) {
        mIconTextView.setText(textResId);

    }

    /**
     * 设置图标文本的背景资源
     */
    public void setIconTextBackground(int resId) {
        mIconTextView.setBackgroundResource(resId);
    }

    /**
     * 设置图标文本的背景Drawable对象
     */
    public void setIconTextBackground(Drawable drawable) {
        mIconTextView.setBackgroundDrawable(drawable);
    }

    /**
     * 设置图标文本的监听事件
     */
    public void setIconBtnOnClickListener(OnClickListener onClickListener) {
        mIconTextView.setOnClickListener(onClickListener);
    }

}
