/*
 * Shows the paths or URLs from "extra_images" in a ViewPager and keeps an "n/total" label in step
 * with the visible page. beforeInit reads the list and finishes when it is missing or empty. init
 * builds the pager, listens for page changes, and opens at the requested index clamped into range.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Full-screen images ("extra_images", urls or file paths), opened at "image_index"; a tap closes it.
 */
public class ImagesActivity extends ActivityBase {
    public static final String EXTRA_IMAGES = "extra_images";
    public static final String IMAGE_INDEX = "image_index";

    private ArrayList<String> mImages;
    private TextView mIndexView;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_images;
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        mImages = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        if (mImages == null || mImages.isEmpty()) {
            finish();
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ViewPager pager = findViewById(R.id.images_pager);
        mIndexView = findViewById(R.id.images_index);
        pager.setAdapter(new ImagePagerAdapter(mImages, this));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Clamps the requested index into 0 to size-1. For example, index 7 with 3 images opens
        // page 2 and shows 3/3, and -1 opens page 0.
        int index = Math.max(0, Math.min(getIntent().getIntExtra(IMAGE_INDEX, 0), mImages.size() - 1));
        pager.setCurrentItem(index);
        // Called directly because setCurrentItem before any page change may not fire
        // onPageSelected.
        showIndex(index);
    }

    private void showIndex(int position) {
        // Positions are zero-based, so position 0 of 4 images displays 1/4.
        mIndexView.setText(String.format(Locale.CHINA, "%d/%d", position + 1, mImages.size()));
    }
}
