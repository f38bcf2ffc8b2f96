/*
 * Drives the circle screen by calling AppService asynchronously and turning each reply into view
 * callbacks. The two list loaders share one paging state: page index, page size and the server's
 * record total. A refresh resets that state and a load-more advances it, and the reply decides
 * between a full list, an appended page, the empty state and the end of data. Delete, praise and
 * sign-in calls report success or failure per request, and unSubscribe() cancels pending requests
 * and drops the view.
 */
package com.welnoto.ischool.mvp.module.circle;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.SigninInfo;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.util.ToastyUtil;

import java.util.ArrayList;
import java.util.List;

public class NewCirclePresenter implements NewCircleContract.Presenter {
    private NewCircleContract.View mView;
    /**
     * Starts at -1 and is reset to -1 on every refresh; after each successful reply it holds the
     * server's total and is sent with the next page request.
     */
    private int totalRecordCount= -1;
    /**
     * Holds only the latest list request. A new list load overwrites it, so unSubscribe() cancels
     * only that one.
     */
    private IAsyncResult mIAsyncResult;
    /**
     * Delete, praise and sign-in requests, all cancelled by unSubscribe().
     */
    private final List<IAsyncResult> mActionAsyncResults = new ArrayList<>();
    /**
     * Zero-based page of the last list request; it stays in step with the shown list because a
     * failed load-more steps it back.
     */
    private int pageIndex = 0;
    /**
     * Also the threshold for end of data: a reply shorter than this marks the last page.
     */
    private int pageSize = 20;

    public NewCirclePresenter(NewCircleContract.View view) {
        mView  = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        // Cancels the pending requests and releases the view on teardown.
        if(mIAsyncResult != null){
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }
        for(IAsyncResult result : mActionAsyncResults){
            if(result != null){
                result.cancel();
            }
        }
        mActionAsyncResults.clear();
        if(mView != null){
            mView = null;
        }
    }

    @Override
    public void loadTopicList(final boolean isRefresh, long currentClassId, int type, int scope, int sort, int isMerge) {
        // Example: a refresh sends page 0 and two load-mores send pages 1 and 2; if page 2 fails
        // in onError the index returns to 1, so the next load-more asks for page 2 again.
        if(isRefresh){
            pageIndex = 0;
            pageSize = 20;
            totalRecordCount= -1;
        }else{
            pageIndex ++;
        }
        mIAsyncResult = AppService.getInstance().getTopicListAsync(currentClassId, type, pageIndex, pageSize, totalRecordCount, scope, sort, isMerge, new IAsyncCallback<ApiDataResult<TopicV2List>>() {
            @Override
            public void onError(ErrorInfo info) {
                mView.showError("获取话题数据失败：" + info.error.getMessage());
                if(isRefresh){
                    mView.getDataError();
                }else{
                    pageIndex --;
                    mView.stopLoadMore();
                }
            }

            @Override
            public void onComplete(ApiDataResult<TopicV2List> data) {
                // A non-zero code shows the server message and, for code 8, asks the view to
                // prompt for recharge; processing then continues to the payload check below.
                if(data != null && data.resultCode != 0){
                    mView.showError(data.resultMsg);
                    if(isRefresh){
                        mView.getDataError();

                    }
                    if (data.resultCode == 8){
                        mView.needRecharge();
                    }
                }

                // A missing payload ends here after an error message; on a refresh the view also
                // gets getDataError.
                if(data == null || data.data == null || data.data.topics == null){
                    mView.showError("访问数据失败：");
                    if(isRefresh){
                        mView.getDataError();

                    }
                    return;
                }
                List<TopicV2> topicList = data.data.topics;
                totalRecordCount = data.data.totalRecordCount;
                if(isRefresh){
                    // An empty first page shows the no-data state and returns, so neither
                    // hideSwipeLoading nor setNoMoreData is called.
                    if(topicList.size() == 0){
                        mView.setNoData();
                        return;
                    }else{
                        mView.setTopicInfo(topicList);
                        mView.hideSwipeLoading();
                    }
                }else{
                    mView.addTopicInfo(topicList);
                    mView.stopLoadMore();
                }
                // With pageSize 20, a page of 13 topics marks the end. A final page of exactly 20
                // does not, so the next load-more returns an empty page, which is appended and
                // then marks the end because 0 is below 20.
                if(topicList.size() < pageSize){
                    mView.setNoMoreData();
                }
            }
        });
    }

    @Override
    public void loadTopicListWithTime(final boolean isRefresh, long currentClassId, int type, int scope, int sort, int isMerge, String startDate, String endDate) {
        if(isRefresh){
            pageIndex = 0;
            pageSize = 20;
            totalRecordCount= -1;
        }else{
            pageIndex ++;
        }
        mIAsyncResult = AppService.getInstance().getTopicListAsyncWithTime(currentClassId, type, pageIndex, pageSize, totalRecordCount, scope, sort, isMerge, startDate, endDate, new IAsyncCallback<ApiDataResult<TopicV2List>>() {
            @Override
            public void onError(ErrorInfo info) {
                mView.showError("获取话题数据失败：" + info.error.getMessage());
                if(isRefresh){
                    mView.getDataError();
                }else{
                    pageIndex --;
                    mView.stopLoadMore();
                }
            }

            @Override
            public void onComplete(ApiDataResult<TopicV2List> data) {
                if(data != null && data.resultCode != 0){
                    mView.showError(data.resultMsg);
                    if(isRefresh){
                        mView.getDataError();
                    }
                    if (data.resultCode == 8){
                        mView.needRecharge();
                    }
                }

                if(data == null || data.data == null || data.data.topics == null){
                    mView.showError("访问数据失败：");
                    if(isRefresh){
                        mView.getDataError();
                    }
                    return;
                }
                List<TopicV2> topicList = data.data.topics;
                totalRecordCount = data.data.totalRecordCount;
                if(isRefresh){
                    if(topicList.size() == 0){
                        mView.setNoData();
                        return;
                    }else{
                        mView.setTopicInfo(topicList);
                        mView.hideSwipeLoading();
                    }
                }else{
                    mView.addTopicInfo(topicList);
                    mView.stopLoadMore();
                }
                if(topicList.size() < pageSize){
                    mView.setNoMoreData();
                }
            }
        });
    }

    @Override
    public void deleteTopic(long id, int position) {
        // Each request is kept so unSubscribe() can cancel it; entries stay in the list until
        // then, even after the request finishes.
        mActionAsyncResults.add(AppService.getInstance().deleteTopicAsync(id, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo info) {
                mView.showError("删除话题数据失败：" + info.error.getMessage());
            }

            @Override
            public void onComplete(ApiResult data) {
                // A null reply is ignored with no message; on success the caller's position is
                // passed back so the view can drop that row.
                if(data != null){
                    if(data.resultCode == 0){
                        mView.deleteSuccess(position);
                    }else {
                        mView.showError("删除话题数据失败:"+ data.resultMsg);
                    }
                }
            }
        }));
    }
    @Override
    public void praiseTopic(TopicV2 item, BaseRecyclerHolder holder) {
        // Sends the opposite of the item's current praise state. The item itself is not changed
        // here, and praiseTopicSuccess gets the same item and holder to update the row. Failures
        // go straight to a toast rather than through the view.
        mActionAsyncResults.add(AppService.getInstance().praiseTopicAsync(item.id, !item.isIPraised, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo info) {
                ToastyUtil.showError("和服务器交互失败，请重试！");

            }

            @Override
            public void onComplete(ApiResult data) {
                if(data != null && data.resultCode == 0){
                    mView.praiseTopicSuccess(item, holder);
                }else{
                    ToastyUtil.showError("和服务器交互失败，请重试！");

                }
            }
        }));
    }

    @Override
    public void loadSignInData() {
        // Stored in mActionAsyncResults, so unSubscribe() cancels it.
        mActionAsyncResults.add(AppService.getInstance().getSigninInfoAsync(new IAsyncCallback<ApiDataResult<SigninInfo>>() {
            @Override
            public void onError(ErrorInfo info) {
                ToastyUtil.showError("与服务器交互失败："+info.error.getMessage());
            }

            @Override
            public void onComplete(ApiDataResult<SigninInfo> data) {
                // A null reply, missing data or a non-zero code is ignored without telling the
                // user.
                if(data != null && data.data != null && data.resultCode == 0){

                    mView.showSignInData(data.data);
                }
            }
        }));
    }
}
