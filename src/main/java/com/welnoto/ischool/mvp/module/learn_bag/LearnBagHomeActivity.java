/*
 * Shows the learning-bag home screen with a light status bar and a title bar whose right button
 * opens LearnBagRecordListActivity. Each time the screen resumes, it asks for external-storage
 * write permission. Once the user refuses, a flag stops further requests for this activity
 * instance, and an error toast is shown.
 */
package com.welnoto.ischool.mvp.module.learn_bag;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.mvp.module.learn_bag.record.LearnBagRecordListActivity;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.StatusBarHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

public class LearnBagHomeActivity extends ActivityBase {

    @BindView(R.id.titleView) TitleView mTitleView;
    @BindView(R.id.category_layout) RelativeLayout mLayoutCategory;

    /**
     * This flag is set only when the request returns false and is never reset here, so a new
     * instance of the activity starts asking again.
     */
    private boolean mStoragePermissionDenied;

    @Override
    protected int setStatusBarColor() {
        // The three light-mode helpers are applied one after another before the white color is
        // returned.
        StatusBarHelper.MIUISetStatusBarLightMode(getWindow(), true);
        StatusBarHelper.FlymeSetStatusBarLightMode(getWindow(), true);
        StatusBarHelper.SetStatusBarLightMode6(this);
        return getResourceColor(R.color.white1);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_learn_bag_home;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The status bar height is passed to the title view only on API 21 and above, so older
        // versions keep the view's own default.
        if (Build.VERSION.SDK_INT >= 21) {
            mTitleView.setStatusBarHeight(ScreenUtil.getStatusBarHeight(this));
        }
        mTitleView.setTitle("我的学习袋");
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setRightButtonText("下载列表");
        mTitleView.setRightButtonOnClickListener(view -> IntentUtil.newIntent(this, LearnBagRecordListActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Storage permission is requested on resume until the user refuses it once.
        if (mStoragePermissionDenied) {
            return;
        }
        // RxPermissions emits true when the permission is granted. A grant leaves the flag false,
        // so the request is made again on the next resume.
        new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(aBoolean -> {
                    if (!aBoolean) {
                        mStoragePermissionDenied = true;
                        ToastyUtil.showError("必须获取文件读写权限，否则无法下载文件！");
                    }
                });
    }
}
