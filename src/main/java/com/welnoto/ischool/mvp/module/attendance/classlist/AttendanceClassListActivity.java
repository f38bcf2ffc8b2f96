/*
 * Lists the attendance classes and opens the attendance detail screen for the class whose row is
 * tapped. On init it builds a single-text-row adapter, wires the click and pull-to-refresh
 * handlers, and starts the first load. load fetches the class list from AppService asynchronously
 * and then either replaces the adapter's rows or shows an error toast. The class model is passed
 * to the detail screen under the "classInfo" extra.
 */
package com.welnoto.ischool.mvp.module.attendance.classlist;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.ClassInfoModel;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.module.attendance.detail.AttendanceClassDetailActivity;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.List;

/**
 * 校长查看的考勤班级列表，点一行打开该班当天的考勤（"classInfo"，加密的班级号）
 */
public class AttendanceClassListActivity extends ActivityBase {

    TitleView mTitleView;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;

    private CommonRecyclerAdapter<ClassInfoModel> mAdapter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_attendance_class_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle("班级考勤");
        // Created with null data, so the list starts empty until the first load returns.
        mAdapter = new CommonRecyclerAdapter<ClassInfoModel>(this, null, R.layout.layout_item_school_list) {
            @Override
            public void convert(CommonRecyclerHolder holder, ClassInfoModel item) {
                holder.setTextViewText(R.id.textView1, item.class_name);
            }
        };
        // The position indexes the adapter's own list, so the item sent under "classInfo" is the
        // one shown in the tapped row.
        mAdapter.setOnClickWithPositionListener((v, position, holder) -> startActivity(
                new Intent(this, AttendanceClassDetailActivity.class).putExtra("classInfo", mAdapter.mData.get(position))));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        // Pull-to-refresh reruns the same load as the first open, which replaces the list with a
        // fresh copy.
        mSwipeRefreshLayout.setOnRefreshListener(this::load);
        load();
    }

    private void load() {
        // Shows the refresh spinner before the request, because a call from init has no swipe
        // gesture to start it.
        mSwipeRefreshLayout.setRefreshing(true);
        AppService.getInstance().getAttendanceClassListAsync(new IAsyncCallback<ApiDataResult<List<ClassInfoModel>>>() {
            @Override
            public void onComplete(ApiDataResult<List<ClassInfoModel>> result) {
                // Skips all view work once the screen can no longer update; in that case the
                // spinner is not cleared.
                if (!canUpdateUI()) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);
                // A resultCode of 0 means success; if data is null, setData turns it into an empty
                // list.
                if (result.resultCode == 0) {
                    mAdapter.setData(result.data);
                } else {
                    // On a server-side failure the rows from the previous load stay visible under
                    // the error toast.
                    ToastyUtil.showError(result.resultMsg);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                if (canUpdateUI()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    // Network or parsing failures show the exception's message after a fixed
                    // prefix.
                    ToastyUtil.showError("获取数据失败：" + error.error.getMessage());
                }
            }
        });
    }
}
