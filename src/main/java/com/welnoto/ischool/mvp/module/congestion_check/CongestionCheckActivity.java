/*
 * Shows one school's congestion-check entries in a pull-to-refresh, paged list. On start it uses
 * the last selected school id if one is stored, otherwise it asks the presenter for the school
 * list. Once a school id is known it is kept in sid and autoRefresh runs onRefresh, which requests
 * the first page; load-more requests further pages using the current item count as the offset. The
 * contract callbacks below then fill or extend the adapter, close the refresh and load-more
 * indicators, and switch the empty view between error and empty states. The school picker dialog
 * sets sid and starts the same refresh path.
 */
package com.welnoto.ischool.mvp.module.congestion_check;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.model.ActionModel;
import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.mvp.module.schoolmanage.home.NewSelectSchoolAdapter;
import com.welnoto.ischool.util.NetWorkUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class CongestionCheckActivity extends ActivityBase implements CongestionCheckContract.View, OnRefreshListener,
        OnLoadMoreListener {

    @BindView(com.welnoto.ischool.R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    /**
     * Holds the entries that were already loaded; its mData size is the offset for the next page.
     */
    CongestionCheckAdapter mAdapter;
    /**
     * Created in init and released and nulled in onDestroy.
     */
    CongestionCheckPresenter mPresenter;

    /**
     * Only appended to by setSchoolListData and never cleared here.
     */
    List<TeacherSchoolListModel.SchoolInfo> mSchoolInfos = new ArrayList<>();
    /**
     * School id as text, sent with every action-list request; it stays null until a stored id, a
     * single-school list or the dialog sets it.
     */
    String sid;

    @Override
    protected int getContentViewLayoutID() {
        return com.welnoto.ischool.R.layout.activity_congestion_check;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setTitle("拥堵检测");
        mTitleView.setLeftButtonAsFinish(this);
        mRefreshLayout.setRefreshHeader(new PhoenixHeader(this));
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setPrimaryColorsId(com.welnoto.ischool.R.color.blue);
        // Blocks touches on the list while a refresh or load-more is running.
        mRefreshLayout.setDisableContentWhenLoading(true);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The height 1 is passed as is, while the dialog's divider converts 1dp with dip2px.
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL,
                1,
                ResourceHelper.getColor(com.welnoto.ischool.R.color.white_ischool_item)));
        mAdapter = new CongestionCheckAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mPresenter = new CongestionCheckPresenter(this);

        long schoolId = UserConfig.getCurrentUserInstance().getLastSelectedSchoolId();
        // A stored id of 0 means no school was remembered, so the user has to pick one first.
        if (schoolId == 0) {
            mPresenter.loadSchoolList();
        } else {
            // For example, a stored id of 1024 becomes "1024".
            sid = "" + schoolId;
            // Fires onRefresh, so the first page loads through the same path as a manual pull.
            mRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Offset equals the number of entries already shown: with 20 loaded, the next request
        // starts at 20.
        mPresenter.loadActionsList(false, sid, mAdapter.mData.size());
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Offset 0 with the flag set to true requests the first page again.
        mPresenter.loadActionsList(true, sid, 0);
    }

    @Override
    protected void onDestroy() {
        // The null check makes a second call harmless, and nulling drops the reference to the
        // presenter.
        if (mPresenter != null) {
            mPresenter.unSubscribe();
            mPresenter = null;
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

    /**
     * Ends the refresh spinner before it shows the error state.
     */
    @Override
    public void getDataError() {
        hideSwipeLoading();
        mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
        // The custom text is set only when a network is connected; offline, the view keeps its
        // default error text.
        if (NetWorkUtil.isNetworkConnected(this)) {
            mEmptyView.setErrorText("未知错误，请重试！");
        }
    }

    @Override
    public void setNoMoreData() {
        // Stops the layout from firing any more load-more callbacks.
        mRefreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void showError(String msg) {
        ToastyUtil.showError(msg);
    }

    @Override
    public void showSchoolListDialog(List<TeacherSchoolListModel.SchoolInfo> schoolInfos) {
        final Dialog dialog = new Dialog(this, com.welnoto.ischool.R.style.AlertDialogStyle);
        // Neither back nor an outside tap closes the dialog, so OK with a chosen school is the
        // only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View dialogView = getLayoutInflater().inflate(com.welnoto.ischool.R.layout.dialog_select_school, null, false);

        RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerView);
        final NewSelectSchoolAdapter adapter = new NewSelectSchoolAdapter(this);
        adapter.addData(schoolInfos);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL,
                ScreenUtil.dip2px(this, 1),
                ResourceHelper.getColor(com.welnoto.ischool.R.color.select_school_line)));
        recyclerView.setAdapter(adapter);

        Button okButton = dialogView.findViewById(com.welnoto.ischool.R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A gid of 0 means no school is selected, so an error toast is shown and the
                // dialog stays open.
                if (adapter.gid == 0) {
                    showError("请先选择学校！");
                    return;
                }
                // sid must be set before autoRefresh so that onRefresh requests the newly chosen
                // school.
                sid = "" + adapter.gid;
                dialog.dismiss();
                mRefreshLayout.autoRefresh();
            }
        });

        dialog.setContentView(dialogView);

        dialog.show();
    }

    @Override
    public void setNoSchoolInfo() {
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
    }

    @Override
    public void addActionInfo(List<ActionModel.ActionItem> actionItems) {
        // Appends a page below the current entries.
        mAdapter.addData(actionItems);
    }

    @Override
    public void setActionInfo(List<ActionModel.ActionItem> actionItems) {
        // Replaces all entries, as needed after a refresh.
        mAdapter.setData(actionItems);
    }

    @Override
    public void setNoData() {
        // Ends the refresh before it shows the empty state with its message.
        hideSwipeLoading();
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
        mEmptyView.setEmptyText("当前没有拥堵检测数据");
    }

    @Override
    public void setSchoolListData(List<TeacherSchoolListModel.SchoolInfo> schoolInfos) {
        mSchoolInfos.addAll(schoolInfos);
        // With exactly one school it is taken as sid without a dialog; this method does not start
        // a refresh itself.
        if (schoolInfos.size() == 1) {
            sid = "" + schoolInfos.get(0).groupId;
        }
    }

    @Override
    public void stopLoadMore() {
        mRefreshLayout.finishLoadMore();
    }
}
