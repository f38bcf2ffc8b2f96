/*
 * Shows a paged, pull-to-refresh list of topics for one school group, with a title-bar button that
 * opens the publish screen. In init the presenter is created and subscribed, which fetches the
 * teacher's schools. If there is exactly one school, setSchoolListData records its group id and
 * the presenter loads that school's topics itself. If there are several, a dialog asks the teacher
 * to pick one, and mGroupId is set from that choice. Pull-to-refresh, both load-more listeners and
 * a successful return from the publish screen all call loadSchoolTopicList with mGroupId, passing
 * true for page 0 and false for the next page; the presenter answers through the View methods
 * below.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.hkyc.shouxinteacher.ischool.R;
import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.mvp.module.schoolmanage.release.SendSchoolManageActivity;
import com.welnoto.ischool.util.NetWorkUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class SchoolManageActivity extends ActivityBase implements
        OnRefreshListener, OnLoadMoreListener, com.welnoto.ischool.view.RecyclerViewWithFooter.OnLoadMoreListener,
        SchoolManageContract.View {

    /**
     * Assigned by setPresenter from the presenter's constructor, then again by the assignment in
     * init; set to null in onDestroy after unSubscribe.
     */
    SchoolManagePresenter mPresenter;
    List<TopicV2> mTopicV2s;
    SchoolManageAdapter mAdapter;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;
    @BindView(com.welnoto.ischool.R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    /**
     * Every call to setSchoolListData appends to this list with addAll, so a repeated school list
     * would add its entries twice.
     */
    List<TeacherSchoolListModel.SchoolInfo> mSchoolInfos;

    /**
     * Group id sent with every topic request and passed to the publish screen. It stays 0 until
     * setSchoolListData sees exactly one school or the picker dialog confirms a choice.
     */
    long mGroupId;

    @Override
    protected int getContentViewLayoutID() {
        return com.welnoto.ischool.R.layout.activity_school_manage;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Both lists are created before the presenter subscribes, because setSchoolListData adds
        // to mSchoolInfos.
        mSchoolInfos = new ArrayList<>();
        mTopicV2s = new ArrayList<>();
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle("校风管理");
        mTitleView.setRightButtonText("校风发布");
        // The publish screen receives mGroupId as a decimal string (42 becomes "42") and is
        // started for a result, so onActivityResult can reload the list.
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SchoolManageActivity.this, SendSchoolManageActivity.class);
                intent.putExtra("com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity_EXTRA_SID",
                        mGroupId + "");
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        mRefreshLayout.setRefreshHeader(new PhoenixHeader(this));
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setPrimaryColorsId(com.welnoto.ischool.R.color.blue);
        // Interaction with the list content is disabled while a refresh or load is in progress.
        mRefreshLayout.setDisableContentWhenLoading(true);
        mRecyclerView.setLayoutManager(
                new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Topic items are separated by a 12 dp gap, converted to pixels by ScreenUtil.dip2px and
        // drawn in circle_black.
        mRecyclerView.addItemDecoration(
                new RecyclerViewDivider(this,
                        0,
                        ScreenUtil.dip2px(this, 12.0F),
                        ResourceHelper.getColor(com.welnoto.ischool.R.color.circle_black)));
        mAdapter = new SchoolManageAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        // The presenter is created only after the adapter is attached, because subscribe starts
        // the school request and its callbacks may push data into mAdapter.
        mPresenter = new SchoolManagePresenter(this);
        mPresenter.subscribe();

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads page 0 for whatever group is currently selected.
        mPresenter.loadSchoolTopicList(true, mGroupId);
    }

    /**
     * Load-more callback from RecyclerViewWithFooter. It makes the same request as
     * onLoadMore(RefreshLayout).
     */
    @Override
    public void onLoadMore() {
        mPresenter.loadSchoolTopicList(false, mGroupId);
    }

    /**
     * Matched in onActivityResult to recognise the return from the publish screen.
     */
    public static final int REQUEST_CODE = 1024;

    @Override
    public void setPresenter(SchoolManageContract.Presenter presenter) {
        // The cast means only a SchoolManagePresenter may be passed here.
        this.mPresenter = (SchoolManagePresenter) presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the publish screen reloads the first page; a cancelled publish
        // leaves the list unchanged.
        if (requestCode == REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            mPresenter.loadSchoolTopicList(true, mGroupId);
        }
    }

    @Override
    protected void onDestroy() {
        // unSubscribe cancels the stored request and detaches this view from the presenter. The
        // null check also covers a presenter that was never created.
        if (mPresenter != null) {
            mPresenter.unSubscribe();
            mPresenter = null;
        }
        if (mAdapter != null) {
            mAdapter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        showLoading(this);
    }

    @Override
    public void hideLoading() {
        stopLoading();
    }

    @Override
    public void hideSwipeLoading() {
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void getDataError() {
        // Used when a refresh fails. The refresh header is finished first. The custom error text
        // replaces ListEmptyView's ERROR default only when the network is connected, so an offline
        // failure keeps the default.
        hideSwipeLoading();
        mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
        if (NetWorkUtil.isNetworkConnected(this)) {
            mEmptyView.setErrorText("未知错误，请重试！");
        }
    }

    @Override
    public void setNoMoreData() {
        mRefreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void showError(String error) {
        ToastyUtil.showError(error);
    }

    @Override
    public void showSchoolListDialog(TeacherSchoolListModel data) {
        // Picker used when the teacher has more than one school. Cancel and outside touches are
        // disabled, so the dialog closes only through the OK button after a school is chosen.
        final Dialog dialogAdd = new Dialog(this, com.welnoto.ischool.R.style.AlertDialogStyle);
        dialogAdd.setCancelable(false);
        dialogAdd.setCanceledOnTouchOutside(false);
        View localView = (getLayoutInflater().inflate(com.welnoto.ischool.R.layout.dialog_select_school,
                null, false));
        RecyclerView recyclerView = localView.findViewById(R.id.recyclerView);
        final NewSelectSchoolAdapter adapter = new NewSelectSchoolAdapter(this);
        adapter.addData(data.list);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this,
                RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewDivider(this,
                0,
                ScreenUtil.dip2px(this, 1.0F),
                ResourceHelper.getColor(com.welnoto.ischool.R.color.select_school_line)));
        recyclerView.setAdapter(adapter);

        Button btnOk = localView.findViewById(com.welnoto.ischool.R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A gid of 0 counts as no selection, so an error toast is shown and the dialog
                // stays open.
                if (adapter.gid == 0) {
                    showError("请先选择学校！");
                } else {
                    // Order after a choice: store the group id, request the face server address,
                    // close the dialog, then load page 0. autoRefresh starts the header animation,
                    // which hideSwipeLoading later finishes.
                    mGroupId = adapter.gid;
                    mPresenter.getFaceAddress(mGroupId);
                    dialogAdd.dismiss();
                    mPresenter.loadSchoolTopicList(true, mGroupId);
                    mRefreshLayout.autoRefresh();
                }
            }
        });
        dialogAdd.setContentView(localView);
        dialogAdd.show();
    }

    @Override
    public void setNoSchoolInfo() {
        // Called when the school list is empty; the screen closes because there is no group to
        // show.
        ToastyUtil.showInfo("没有学校信息！");
        finish();
    }

    @Override
    public void addSchoolTopicInfo(List<TopicV2> topicV2s) {
        // Load-more results are appended here; refresh results go through setSchoolTopicInfo
        // instead.
        mAdapter.addData(topicV2s);
    }

    @Override
    public void setSchoolTopicInfo(List<TopicV2> topicV2s) {
        // Replaces the adapter contents with the first page and redraws every row.
        mAdapter.setData(topicV2s);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setNoData() {
        // Used for a refresh that returns no topics; the refresh header is stopped before the
        // empty state is shown.
        hideSwipeLoading();
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
    }

    @Override
    public void setSchoolListData(List<TeacherSchoolListModel.SchoolInfo> data) {
        // Called before the picker or the single-school load. With one school its group id becomes
        // mGroupId, so later refreshes and the publish button use it; with several, mGroupId waits
        // for the dialog.
        mSchoolInfos.addAll(data);
        if (data.size() == 1) {
            mGroupId = data.get(0).groupId;
        }
    }

    @Override
    public void stopLoadMore() {
        // Ends a successful load-more. setNoMoreData may follow when the page came back short.
        mRefreshLayout.finishLoadMore();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // SmartRefreshLayout's load-more callback; it asks the presenter for the next page of the
        // current group.
        mPresenter.loadSchoolTopicList(false, mGroupId);
    }
}
