/*
 * Shows a private copy of the passed paths in a ViewPager, with a position/total title kept in
 * step by a page listener. Each deletion removes the current path and rebuilds the pager at the
 * same index, clamped to the shorter list. When the list becomes empty, show closes the screen,
 * and finish then hands back the list as it stands.
 */
package com.welnoto.ischool.mvp.module.sendTopic.preview;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.adapter.ImagePagerAdapter;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Previews the chosen images ("EXTRA_IMAGE_PATH", opened at "EXTRA_SELECTED_IMAGE_POSITION");
 * the title button deletes the shown one. Leaving returns RESULT_OK with the remaining paths
 * under "EXTRA_IMAGE_PATH".
 */
public class NewImagePreviewActivity extends ActivityBase {
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "EXTRA_SELECTED_IMAGE_POSITION";

    private ArrayList<String> mPaths;
    private ViewPager mPager;
    private TitleView mTitleView;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_image_preview;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ArrayList<String> paths = getIntent().getStringArrayListExtra(EXTRA_IMAGE_PATH);
        // The copy keeps deletions off the intent's own list. A missing extra becomes an empty
        // list, which makes the first show call finish at once.
        mPaths = paths == null ? new ArrayList<>() : new ArrayList<>(paths);
        mTitleView = findViewById(R.id.preview_title);
        mPager = findViewById(R.id.preview_pager);
        mTitleView.setLeftButtonText(getResourceString(R.string.icon_back));
        mTitleView.setLeftButtonOnClickListener(v -> finish());
        mTitleView.setRightButtonText("删除");
        mTitleView.setRightButtonOnClickListener(v -> deleteCurrent());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        // A missing position extra opens the first image.
        show(getIntent().getIntExtra(EXTRA_SELECTED_IMAGE_POSITION, 0));
    }

    private void show(int position) {
        if (mPaths.isEmpty()) {
            finish();
            return;
        }
        // Clamps into range. With 5 paths, deleting index 4 leaves 4, and show(4) moves to index
        // 3, the new last. A stray -2 becomes 0.
        int index = Math.max(0, Math.min(position, mPaths.size() - 1));
        // A new adapter is set on every call, so the pages are rebuilt from the current mPaths
        // after a deletion.
        mPager.setAdapter(new ImagePagerAdapter(mPaths, this));
        mPager.setCurrentItem(index);
        // When the index is already the pager's current item, for example 0 after a fresh adapter,
        // no page-selected callback fires, so the title is set here as well.
        showTitle(index);
    }

    private void showTitle(int position) {
        // Positions are 0-based, so the first image reads 1/N.
        mTitleView.setTitle(String.format(Locale.CHINA, "%d/%d", position + 1, mPaths.size()));
    }

    private void deleteCurrent() {
        int index = mPager.getCurrentItem();
        // The image after the deleted one slides into this index, and show then displays it.
        mPaths.remove(index);
        show(index);
    }

    @Override
    public void finish() {
        // Every way out (back, the title button, a tap on the image) hands back what is left.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_IMAGE_PATH, mPaths));
        super.finish();
    }
}
