/*
 * Shows a list of recognized users, passed in as a serialized extra, in a three-column grid. The
 * list is read in beforeInit, before init builds the title and adapter. If the list is null or
 * empty, the empty state is shown and the adapter gets no data.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release.info;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.hkyc.shouxinteacher.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.model.UserInfoList;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

import java.util.List;

public class RecognitionInfoActivity extends ActivityBase {

    @BindView(com.welnoto.ischool.R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    RecognitionInfoAdapter mAdapter;
    List<UserInfoList.UserInfoModel> mModelList;

    @Override
    protected int getContentViewLayoutID() {
        return com.welnoto.ischool.R.layout.activity_recognition_info;
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // The extra key is this fixed string; without the extra the list stays null and init shows
        // the empty state.
        mModelList = (List<UserInfoList.UserInfoModel>) getIntent().getSerializableExtra("com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity_EXTRA_DATA");
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle("识别信息");
        mAdapter = new RecognitionInfoAdapter(this);
        // Three columns, so each row holds three people.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(mAdapter);

        // Null and empty are handled alike; only a non-empty list reaches the adapter.
        if (mModelList == null || mModelList.size() == 0) {
            mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
        } else {
            mAdapter.setData(mModelList);
        }

    }
}
