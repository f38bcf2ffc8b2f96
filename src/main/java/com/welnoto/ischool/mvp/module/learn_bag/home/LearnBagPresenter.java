/*
 * Loads the child list and the paged learn bag files for a view, and turns each server reply into
 * view calls. getChildInfo decides between loading at once, opening a chooser and closing the
 * screen. loadLearnBagData keeps the page number across calls. Only the latest pending request is
 * kept, and unSubscribe cancels it before dropping the view.
 */
package com.welnoto.ischool.mvp.module.learn_bag.home;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.ChildInfo;
import com.welnoto.ischool.model.LearnBagModel;

import java.util.List;

public class LearnBagPresenter implements LearnBagHomeContract.Presenter {

    /**
     * A page with fewer items than this is taken as the last one.
     */
    private static final int PAGE_SIZE = 20;
    private LearnBagHomeContract.View mView;
    private IAsyncResult mIAsyncResult;

    /**
     * Page numbers start at 1. Refresh resets to 1, and load-more increments before sending and
     * steps the number back when that request fails.
     */
    private int pageNo = 1;

    /**
     * Registers itself with the view at once, so the view's presenter field points here.
     */
    public LearnBagPresenter(LearnBagHomeContract.View view) {
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    /**
     * Example: a refresh sends page 1, and two load-mores then send pages 2 and 3. If page 3
     * fails, pageNo goes back to 2, so the next load-more asks for 3 again.
     */
    @Override
    public void loadLearnBagData(final boolean isRefresh, long uid) {
        if (isRefresh) {
            pageNo = 1;
        } else {
            pageNo++;
        }
        // Each call replaces the stored request, so unSubscribe can cancel only the latest one.
        mIAsyncResult = AppService.getInstance().getLearnBagAsync(String.valueOf(uid), pageNo,
                new IAsyncCallback<ApiDataResult<LearnBagModel>>() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        mView.showError("获取数据失败:" + errorInfo.error.getMessage());
                        // A failed load-more shows a toast and steps pageNo back. The empty view's
                        // error state is set only on refresh.
                        if (isRefresh) {
                            mView.getDataError();
                        } else {
                            pageNo--;
                        }
                    }

                    @Override
                    public void onComplete(ApiDataResult<LearnBagModel> data) {
                        // A result code other than 0, or a missing body, is handled like an error:
                        // a toast, then the error view on refresh or pageNo stepped back on
                        // load-more.
                        if (data != null && data.resultCode == 0
                                && data.data != null) {
                            List<LearnBagModel.LearnBagItem> list = data.data.data;
                            if (isRefresh) {
                                // An empty refresh shows the empty view and returns before the
                                // no-more check.
                                if (list.size() == 0) {
                                    mView.setNoData();
                                    return;
                                }
                                mView.setLearnBagData(list);
                                mView.hideSwipeLoading();
                            } else {
                                mView.addLearnBagData(list);
                                mView.stopLoadMore();
                            }
                            // Example: with PAGE_SIZE 20, a page of 7 ends load-more, while a full
                            // page of 20 leaves it on even if no more items exist.
                            if (list.size() < PAGE_SIZE) {
                                mView.setNoMoreData();
                            }
                        } else {
                            mView.showError("访问数据失败：");
                            if (isRefresh) {
                                mView.getDataError();
                            } else {
                                pageNo--;
                            }
                        }
                    }
                });
    }

    @Override
    public void getChildInfo() {
        mIAsyncResult = AppService.getInstance().getChildInfoListAsync(new IAsyncCallback<ApiDataResult<List<ChildInfo>>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                mView.noChild();
            }

            @Override
            public void onComplete(ApiDataResult<List<ChildInfo>> data) {
                // Exactly one child loads its list at once and several ask the user to choose; no
                // children, an error or a bad reply end in noChild.
                if (data != null && data.resultCode == 0 && data.data != null) {
                    if (data.data.size() == 0) {
                        mView.noChild();
                    } else if (data.data.size() == 1) {
                        mView.setChildID(data.data.get(0).uid);
                    } else {
                        mView.chooseChild();
                    }
                } else {
                    mView.noChild();
                }
            }
        });
    }

    /**
     * Cancels the pending request, if any, then drops the view; the fragment calls this from
     * onDestroy.
     */
    @Override
    public void unSubscribe() {
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }
        mView = null;
    }
}
