/*
 * Lets the user pick an activity from a paged, pull-to-refresh list and returns the chosen id and
 * name to the caller. init sets up the title, adapter and loading listener, then starts the first
 * load. A refresh resets pageIndex to 0, and load-more requests the current pageIndex. Both paths
 * share one callback that replaces or appends rows, stops the matching spinner and decides whether
 * more pages remain. Tapping a row sends the result back with RESULT_OK and finishes.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.ActivitysModel;
import com.welnoto.ischool.model.ActivitysResultModel;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class ActTagActivity extends ActivityBase {

    /**
     * Extra keys under which the chosen activity's name and id are put in the result Intent.
     */
    public static final String RESULT_NAME = "n";
    public static final String RESULT_ID   = "i";

    /**
     * Zero-based page asked for by the next request. It is reset to 0 on refresh and advanced only
     * after a successful page that is not the last.
     */
    private int         pageIndex;
    private long        groupId;
    private static final String TAG       = ActTagActivity.class.getSimpleName();
    /**
     * Rows per request. It is also used to spot a short final page during load-more.
     */
    public static final int PAGE_SIZE = 10;
    private          List<ActivitysModel>               mActivitysModels;
    private          BaseRecyclerAdapter<ActivitysModel> mAdapter;
    /**
     * tag_time separates the start and end times on a row; tag_num is appended after the
     * participant count.
     */
    private String tag_time = " - ";
    private String tag_num = "人参与";

    @BindView(R.id.act_title)
    TitleView     mTitleView;
    @BindView(R.id.act_recycler)
    XRecyclerView mRecyclerView;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_activity;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        loading();
        // set left title to close
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle("活动标签");

        mActivitysModels = new ArrayList<>();
        (mAdapter = new BaseRecyclerAdapter<ActivitysModel>(this, mActivitysModels, R.layout.layout_item_act_tag) {
            @Override
            public void convert(BaseRecyclerHolder holder, ActivitysModel s, int position, boolean isScrolling) {
                // Start and end times arrive as strings and are parsed to long milliseconds before
                // formatting; a non-numeric value makes Long.parseLong throw
                // NumberFormatException.
                holder.setText(R.id.act_name, s.getName())
                        .setText(R.id.act_time, TimeUtils.millis2StringIschool(Long.parseLong(s.getStartTime())) + tag_time + TimeUtils.millis2StringIschool(Long.parseLong(s.getEndTime())))
                        .setText(R.id.act_person, s.getParticipateCount() + tag_num);
            }
        }).setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View itemView, int position) {
                itemClickDo(position);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loading();
            }

            @Override
            public void onLoadMore() {
                loadmore();
            }
        });
    }

    private void itemClickDo(int position) {
        // position - 1 skips the refresh header row
        ActivitysModel item    = mActivitysModels.get(position - 1);
        // Converted with Long.valueOf so the extra is stored as a long under RESULT_ID.
        Long           groupId = Long.valueOf(item.getId());
        String         name    = item.getName();

        Intent data = new Intent();
        data.putExtra(RESULT_ID, groupId);
        data.putExtra(RESULT_NAME, name);
        // The result is set before finish() so the caller receives it in onActivityResult.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void loading() {
        // A refresh always restarts at page 0; the callback then clears the old rows because
        // isLoadMore is false.
        pageIndex = 0;
        getActivitysSxAsync(false);
    }

    private void getActivitysSxAsync(final boolean isLoadMore) {
        // isLoadMore is captured so the callback knows whether to clear the list and which
        // spinner, refresh or load-more, to stop.
        AppService.getInstance().getActivitysSxAsync(pageIndex, PAGE_SIZE, new IAsyncCallback<ApiDataResult<ActivitysResultModel>>() {
            @Override
            public void onError(ErrorInfo error) {
                // After an error pageIndex is left unchanged, so the next load-more asks for the
                // same page again.
                ToastyUtil.showError("加载数据失败：" + error.error.getMessage());
                if (isLoadMore) {
                    mRecyclerView.loadMoreComplete();
                } else {
                    mRecyclerView.refreshComplete();
                }
            }

            @Override
            public void onComplete(ApiDataResult<ActivitysResultModel> data) {
                // A null result, a non-zero resultCode or missing data only stops the spinner,
                // leaving the rows and pageIndex as they were.
                if (data == null || data.resultCode != 0 || data.data == null) {
                    if (isLoadMore) {
                        mRecyclerView.loadMoreComplete();
                    } else {
                        mRecyclerView.refreshComplete();
                    }
                    return;
                }
                ActivitysResultModel       rows       = data.data;
                int                        totalCount = rows.getTotalPageCount();

                if (!isLoadMore) {
                    // Clearing only on refresh makes the first page replace old rows, while
                    // load-more pages append.
                    mActivitysModels.clear();
                }
                mActivitysModels.addAll(rows.getList());
                mAdapter.notifyDataSetChanged();
                if (isLoadMore) {
                    mRecyclerView.loadMoreComplete();
                } else {
                    mRecyclerView.refreshComplete();
                }
                // Example with getTotalPageCount 3: refresh at page 0 gives 3 != 1, so pageIndex
                // becomes 1. Load-more moves it to 2, and the page-2 load finds 3 == 3, which
                // disables load-more. A load-more page with fewer than PAGE_SIZE rows, such as 7 <
                // 10, also stops paging; a short refresh page does not stop it by that rule.
                if (totalCount == pageIndex + 1 || (rows.getList().size() < PAGE_SIZE && isLoadMore)) {
                    mRecyclerView.setLoadingMoreEnabled(false);
                } else {
                    pageIndex++;
                    mRecyclerView.setLoadingMoreEnabled(true);
                }
            }
        });
    }

    private void loadmore() {
        // No reset here, so it requests the pageIndex left by the last successful load.
        getActivitysSxAsync(true);
    }
}
