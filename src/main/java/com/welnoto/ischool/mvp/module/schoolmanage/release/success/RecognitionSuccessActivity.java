/*
 * Shows the users recognized from the mUids and mSid extras and hands the confirmed list back to
 * the calling screen. beforeInit reads both extras and creates mModels, then init builds the title
 * bar and a grid, and asks RecognitionSuccessPresenter to load the users. The presenter answers
 * through the contract view methods, and setUserData fills both the adapter and mModels. The
 * confirm button packs mModels into the result Intent, while cancel finishes with no result set.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release.success;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.hkyc.shouxinteacher.ischool.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.model.UserInfoList;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecognitionSuccessActivity extends ActivityBase implements RecognitionSuccessContract.View,
        OnRefreshListener {
    private static final String TAG = "RecognitionSuccessActiv";

    RecognitionSuccessPresenter mPresenter;
    List<UserInfoList.UserInfoModel> mModels;
    RecognitionUserAdapter mAdapter;
    /**
     * EXTRA_MSG and EXTRA_DATA are the keys the caller reads from the result Intent; EXTRA_UIDS
     * and EXTRA_SID below are the keys it must supply when starting this screen.
     */
    public static final String EXTRA_MSG = "com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity_EXTRA_MSG";
    public static final String EXTRA_DATA = "com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity_EXTRA_DATA";

    public static final String EXTRA_UIDS = "com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity_EXTRA_UIDS";
    public static final String EXTRA_SID = "com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity_EXTRA_SID";
    @BindView(com.welnoto.ischool.R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;
    /**
     * Raw extras passed unchanged to the presenter; each is null if the caller left it out.
     */
    String mUids;
    String mSid;

    @Override
    protected int getContentViewLayoutID() {
        return com.welnoto.ischool.R.layout.activity_recognition_success;
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        Intent intent = getIntent();
        mUids = intent.getStringExtra(EXTRA_UIDS);
        mSid = intent.getStringExtra(EXTRA_SID);
        // Created before init so that setUserData and the confirm button always find a non-null
        // list.
        mModels = new ArrayList<>();
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before init created the presenter;
        // unsubscribing before super.onDestroy stops pending loads from calling back into this
        // view.
        if (null != mPresenter) {
            mPresenter.unSubscribe();
            mPresenter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mPresenter = new RecognitionSuccessPresenter(this);
        mTitleView.setLeftButtonText("取消");
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleView.setTitle("识别成功");
        mTitleView.setRightButtonText("确定");
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // With no users loaded, the screen finishes without calling setResult, so the
                // caller gets no RESULT_OK.
                if (mModels!=null && mModels.size()>0){
                    StringBuilder sb=new StringBuilder();
                    for (UserInfoList.UserInfoModel item:mModels){
                        sb.append(item.name).append("、");
                    }
                    // Drops the trailing separator, e.g. names A and B build "A、B、", which becomes
                    // "A、B".
                    sb.delete(sb.length()-1,sb.length());
                    intent.putExtra(EXTRA_MSG,sb.toString());
                    // The cast holds because mModels is the ArrayList created in beforeInit, and
                    // ArrayList is Serializable.
                    intent.putExtra(EXTRA_DATA, (Serializable) mModels);
                    Log.e(TAG, "onClick: data:"+sb.toString());
                    setResult(Activity.RESULT_OK,intent);
                }
                finish();
            }
        });
        mAdapter = new RecognitionUserAdapter(this);
        // Lays out the recognized users four per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mRecyclerView.setAdapter(mAdapter);
        // Pull-to-refresh is off, so the users come from the single load started below.
        mRefreshLayout.setEnableRefresh(false);

        mPresenter.getUserInfoAsync(mUids, mSid);
    }

    @Override
    public void setPresenter(RecognitionSuccessContract.Presenter presenter) {
        // Assumes the contract presenter is a RecognitionSuccessPresenter; any other
        // implementation throws ClassCastException here.
        mPresenter = ((RecognitionSuccessPresenter) presenter);
    }

    @Override
    public void showLoading() {
        showLoading(this);
    }

    @Override
    public void hideLoading() {
        stopLoading();
        // Also ends any running refresh animation, so one call clears both loading indicators.
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void showNoData() {
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
    }

    @Override
    public void setUserData(List<UserInfoList.UserInfoModel> datas) {
        mAdapter.setData(datas);
        // Clearing first keeps a repeated load from adding the same users twice, so confirm
        // returns exactly what the grid shows.
        mModels.clear();
        mModels.addAll(datas);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        mPresenter.getUserInfoAsync(mUids, mSid);
    }
}
