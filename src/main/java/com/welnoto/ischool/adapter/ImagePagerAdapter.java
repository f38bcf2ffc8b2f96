/*
 * Supplies full-screen image pages to a ViewPager from a list of strings, each either a web
 * address or a local file path. An address starting with "http" is shown in two steps: a smaller
 * version first, then a larger one drawn over it, with the progress bar hidden when the second
 * load ends or either load fails. Any other string is loaded straight from a File, with
 * def_user_icon on error. Tapping an image finishes the hosting activity. Each page's root layout
 * is both the view added to the pager and the key object it returns.
 */
package com.welnoto.ischool.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welnoto.ischool.R;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.view.photo.PhotoView;
import com.welnoto.ischool.view.photo.PhotoViewAttacher;

import java.io.File;
import java.util.ArrayList;

/**
 * @Description 图片加载
 */

public class ImagePagerAdapter extends PagerAdapter {
	private static final String TAG = "ImagePagerAdapter";
	private ArrayList<String> images;
	private LayoutInflater inflater;
	private int mWidth;
	private int mHeight ;
	private Activity mActivity;
	public ImagePagerAdapter(ArrayList<String> images , Activity activity) {
		this.images = images;
		mActivity = activity;
		inflater = LayoutInflater.from(mActivity);
	}

	/**
	 * The key object is the page layout itself, so it can be removed from the pager directly.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		mWidth= mActivity.getResources().getDisplayMetrics().widthPixels ;
		mHeight= mActivity.getResources().getDisplayMetrics().heightPixels ;
		// Not attached on inflation because the layout is added to the pager explicitly below.
		View imageLayout = inflater.inflate(ResourceHelper.getLayoutId(R.layout.view_pager_image), view, false);
		final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
		final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.image_progressBar);

		// The prefix test is case-sensitive, so "https" addresses also match, while anything not
		// starting with "http" is treated as a file path.
		if(images.get(position).startsWith("http")){
			Log.e(TAG, "instantiateItem: url:"+images.get(position) );
			Log.e(TAG, "instantiateItem: mlogo:"+AttachHelper.getMlogoUrl(images.get(position)) );
			// The large image is requested only inside the success callback of the small one, so
			// if the small load fails the large one is never fetched.
			Glide.with(mActivity).asBitmap().load(AttachHelper.getMinUrl(images.get(position))).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    BitmapDrawable mDrawable =new BitmapDrawable(resource);
                    imageView.setImageDrawable(mDrawable);

                    Log.e(TAG, "onResourceReady: big:" + AttachHelper.getBigUrl(images.get(position)));
                    // Replaces the small image in the same view once the larger bitmap arrives.
                    Glide.with(mActivity).asBitmap().load(AttachHelper.getBigUrl(images.get(position))).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            BitmapDrawable mDrawable =new BitmapDrawable(resource);
                            imageView.setImageDrawable(mDrawable);

                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);

                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);

                    progressBar.setVisibility(View.GONE);
                }
            });
		}else{
			// Local files have no two-step load, so the progress bar is hidden at once.
			progressBar.setVisibility(View.GONE);
			String path = images.get(position);
			Glide.with(mActivity).load(new File(path)).error(ResourceHelper.getDrawable(R.drawable.def_user_icon)).into(imageView);
		}

        imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {//点击退出图片详情
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                mActivity.finish();
            }
        });
		// The returned layout is the key that isViewFromObject compares against the pager's child
		// views.
		view.addView(imageLayout, 0);
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches because instantiateItem returns the page view itself as the key.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the adapter keeps no state of its own across saves.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

}
