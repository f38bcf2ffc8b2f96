/*
 * Shows one student's score messages as a pull-to-refresh list that loads further pages on scroll.
 * The student id comes either from a CommandArgument extra or from the extra set by start, and
 * without one the screen closes at once. getScoreList is the single loader: a refresh resets the
 * paging fields and replaces the list, while a load-more advances pageIndex and appends.
 * setEmptyView then decides whether a status goes to the full-screen empty view or to the footer,
 * depending on whether any rows are loaded.
 */
package com.welnoto.ischool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.ChildScoreAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.StudentScoreMsg;
import com.welnoto.ischool.model.StudentScoreMsgList;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ClassicRefreshHeaderView;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.LoadMoreFooterView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class ChildScoreActivity extends ActivityBase {
    @BindView(com.hkyc.shouxinteacher.ischool.R.id.titleBar)
    TitleView titleBar;
    @BindView(com.hkyc.shouxinteacher.ischool.R.id.recyclerView)
    IRecyclerView recycler;
    @BindView(R.id.child_score_emptyView)
    ListEmptyView emptyView;

    private ChildScoreAdapter adapter;
    private List<StudentScoreMsg> list;
    private LinearLayoutManager mLinearLayoutManager;
    private LoadMoreFooterView loadMoreFooterView;

    /**
     * Zero-based number of the last page requested.
     */
    private int pageIndex = 0;

    private int pageSize = 10;

    /**
     * -1 until the first response, then the total reported by the server; it is sent back with
     * each request.
     */
    private int totalRecordCount = -1;

    private static final String UID = "com.welnoto.ischool.activity.ChildScoreActivity.UID";

    /**
     * -1 means no student id was found.
     */
    private long uID = -1;

    /**
     * 打开指定学生的成绩列表
     */
    public static void start(Context context, long uID) {
        Intent starter = new Intent(context, ChildScoreActivity.class);
        starter.putExtra(UID, uID);
        context.startActivity(starter);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_child_score;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.score_exam_title);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        //标题返回按钮
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A CommandArgument extra takes priority over the plain uid extra set by start.
        CommandArgument arg = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (arg != null) {
            uID = arg.getArg("uid", -1).intValue();
        } else {
            uID = getIntent().getLongExtra(UID, -1);
        }
        // When neither source gives an id, the activity finishes and returns before any list,
        // listener or request is set up.
        if (uID == -1) {
            finish();
            return;
        }


        list = new ArrayList<>();
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        adapter = new ChildScoreAdapter(this, list);
        recycler.setLayoutManager(mLinearLayoutManager);
        ClassicRefreshHeaderView refreshHeaderView = new ClassicRefreshHeaderView(this);
        refreshHeaderView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 80)));
        loadMoreFooterView = (LoadMoreFooterView) recycler.getLoadMoreFooterView();
        recycler.setRefreshHeaderView(refreshHeaderView);
        recycler.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh hides the footer and asks for the loading state, which setEmptyView
                // shows only while the list is empty.
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                setEmptyView(ListEmptyView.Status.LOADING);
                getScoreList(true);
            }
        });
        recycler.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loading more needs a footer that allows it and at least one row, so an empty
                // list never requests page 1 before page 0 has arrived.
                if (loadMoreFooterView.canLoadMore() && adapter.getItemCount() > 0) {
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    getScoreList(false);
                }
            }
        });

        recycler.setIAdapter(adapter);
        setEmptyView(ListEmptyView.Status.LOADING);
        getScoreList(true);
    }

    /**
     * A refresh resets paging to page 0 with size 10 and an unknown total, while a load-more moves
     * to the next page. The callback then updates the list, the stored total and the footer.
     */
    private void getScoreList(boolean isRefresh) {
        if (isRefresh) {
            pageIndex = 0;
            pageSize = 10;
            totalRecordCount = -1;
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        } else {
            pageIndex++;
        }

        AppService.getInstance().getStudentScoreMsgListAsync(uID, pageIndex, pageSize, totalRecordCount, new IAsyncCallback<ApiDataResult<StudentScoreMsgList>>() {
            @Override
            public void onError(ErrorInfo error) {
                refreshComplete();
                ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));

                if (!isRefresh) {
                    // The page counter is rolled back so the next load-more asks for the same page
                    // again.
                    pageIndex--;
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                }
                setEmptyView(ListEmptyView.Status.ERROR);
            }

            @Override
            public void onComplete(ApiDataResult<StudentScoreMsgList> data) {
                refreshComplete();

                if (data == null || data.data == null) {
                    ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                    if (!isRefresh) {
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                    }
                    setEmptyView(ListEmptyView.Status.ERROR);
                    return;
                }

                if (data.resultCode != 0) {
                    ToastyUtil.showError(data.resultMsg);
                    if (!isRefresh) {
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                    }
                    setEmptyView(ListEmptyView.Status.ERROR);
                    return;
                }

                // A refresh replaces the rows, while a load-more appends them after the existing
                // ones.
                if (isRefresh) {
                    list.clear();
                }

                list.addAll(data.data.studentScoreMsgs);

                adapter.notifyDataSetChanged();
                totalRecordCount = data.data.totalRecordCount;

                // Example: pageSize 10 and a total of 25. Page index 1 has shown 20 < 25, so more
                // pages remain. Page index 2 has shown 30 >= 25, so the footer shows THE_END. A total
                // of 0 leaves the footer as it is.
                if ((pageIndex + 1) * pageSize >= totalRecordCount) {
                    if (totalRecordCount > 0) {
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                    }
                } else {
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                }
                // EMPTY is always passed here; setEmptyView turns it into GONE when rows exist, so
                // the empty view appears only for a result with no rows.
                setEmptyView(ListEmptyView.Status.EMPTY);
            }
        });
    }

    /**
     * The full-screen status is shown only while the list is empty. With rows present, the empty
     * view is hidden and an ERROR goes to the footer instead; for example, a failed load-more with
     * 20 rows sets the footer to ERROR and keeps the rows visible.
     */
    public void setEmptyView(ListEmptyView.Status status) {
        if (list.size() > 0) {
            if (status == ListEmptyView.Status.ERROR) {
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
            }
            status = ListEmptyView.Status.GONE;
        }
        if (status == ListEmptyView.Status.EMPTY) {
            emptyView.setEmptyView(ListEmptyView.Status.EMPTY);
        } else if (status == ListEmptyView.Status.LOADING) {
            emptyView.setEmptyView(ListEmptyView.Status.LOADING);
        } else if (status == ListEmptyView.Status.ERROR) {
            emptyView.setEmptyView(ListEmptyView.Status.ERROR);
            // The network error text is set only while there is no connection.
            if (!DeviceHelper.networkConnected()) {
                emptyView.setErrorText(ResourceHelper.getString(R.string.empty_net_error));
            }
        } else {
            emptyView.setEmptyView(ListEmptyView.Status.GONE);
        }
    }

    private void refreshComplete() {
        // The spinner stops 500 ms after the response; recycler is checked for null because the
        // runnable runs later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recycler != null) {
                    recycler.setRefreshing(false);
                }
            }

        }, 500);
    }
}
