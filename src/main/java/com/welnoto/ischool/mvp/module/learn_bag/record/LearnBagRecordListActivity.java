/*
 * Hosts the download list screen: it supplies the layout id, sets up the bound title view in init
 * with a title, status bar padding and a back action that finishes the activity, and asks for
 * external-storage write permission through RxPermissions on each resume until the user refuses
 * it.
 */
package com.welnoto.ischool.mvp.module.learn_bag.record;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;

import butterknife.BindView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.StatusBarHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

public class LearnBagRecordListActivity extends ActivityBase {

    @BindView(R.id.titleView)
    TitleView mTitleView;

    /**
     * Set once the user refuses the permission and never reset, so later resumes of this instance
     * skip the request.
     */
    private boolean mPermissionDenied;

    @Override
    protected int setStatusBarColor() {
        // The light status bar mode is set through each helper, and the returned white color
        // becomes the bar color.
        StatusBarHelper.MIUISetStatusBarLightMode(getWindow(), true);
        StatusBarHelper.FlymeSetStatusBarLightMode(getWindow(), true);
        StatusBarHelper.SetStatusBarLightMode6(this);
        return getResourceColor(R.color.white1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPermissionDenied) {
            return;
        }
        RxPermissions rxPermission = new RxPermissions(this);
        // The permission is asked on resume until the user denies it; a denial only shows a
        // toast and the screen stays open.
        rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(aBoolean -> {
            if (!aBoolean) {
                mPermissionDenied = true;
                ToastyUtil.showError("必须获取文件读写权限，否则无法查看！");
            }
        });

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The status bar height is passed to the title view only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTitleView.setStatusBarHeight(ScreenUtil.getStatusBarHeight(this));
        }
        mTitleView.setTitle("下载列表");
        mTitleView.setLeftButtonAsFinish(this);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_learn_bag_record_list;
    }
}
