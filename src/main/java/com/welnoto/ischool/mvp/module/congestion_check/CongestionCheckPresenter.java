/*
 * Loads a teacher's schools, then the check records of one school page by page, and pushes each
 * outcome to the view. loadSchoolList decides whether records load at once or wait. With one
 * school they load at once; with several, the view shows a chooser and must then call
 * loadActionsList itself. Both loaders share one pending-request handle, which unSubscribe cancels
 * before dropping the view. Every callback and both loaders touch mView, so the presenter is not
 * meant to be used after unSubscribe.
 */
package com.welnoto.ischool.mvp.module.congestion_check;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.ActionModel;
import com.welnoto.ischool.model.TeacherSchoolListModel;

import java.util.List;

/**
 * 取老师的学校（一所时直接加载，多所时让界面选择）和学校的检测记录，每页 20 条
 */
public class CongestionCheckPresenter {

    /**
     * A page holding fewer items than this is read as the last page, so it must match the page
     * size the server returns.
     */
    private static final int PAGE_SIZE = 20;

    private CongestionCheckContract.View mView;
    /**
     * Handle of the latest request only; each load replaces it, so unSubscribe cancels just the
     * most recent call.
     */
    private IAsyncResult mIAsyncResult;

    public CongestionCheckPresenter(CongestionCheckContract.View view) {
        mView = view;
    }

    /**
     * Cancels before nulling the view, so a cancelled request has no chance to report into a view
     * that is gone.
     */
    public void unSubscribe() {
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }
        mView = null;
    }

    public void loadSchoolList() {
        mView.showLoading();
        mIAsyncResult = AppService.getInstance().getTeacherSchoolListAsync(new IAsyncCallback<ApiDataResult<TeacherSchoolListModel>>() {
            @Override
            public void onComplete(ApiDataResult<TeacherSchoolListModel> result) {
                mView.hideLoading();
                // A nonzero resultCode and a missing payload both count as failure; the view gets
                // the server message and is switched to its error state.
                if (result.resultCode != 0 || result.data == null) {
                    mView.showError("获取数据失败：" + result.resultMsg);
                    mView.getDataError();
                    return;
                }
                List<TeacherSchoolListModel.SchoolInfo> schools = result.data.list;
                // With no schools no record request is made at all; the view only shows its
                // no-school state.
                if (schools == null || schools.isEmpty()) {
                    mView.setNoSchoolInfo();
                    return;
                }
                mView.setSchoolListData(schools);
                // Example: two schools open the chooser and load nothing yet; exactly one school
                // loads its records as a refresh from offset 0, its numeric groupId turned into a
                // string by concatenation.
                if (schools.size() > 1) {
                    mView.showSchoolListDialog(schools);
                } else {
                    loadActionsList(true, "" + schools.get(0).groupId, 0);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                mView.hideLoading();
                mView.showError("获取数据失败：" + error.error.getMessage());
                mView.getDataError();
            }
        });
    }

    /** offset：已显示的条数，刷新时为 0 */
    public void loadActionsList(final boolean isRefresh, String sid, int offset) {
        // Replaces the handle held for unSubscribe, so a school-list request still running is no
        // longer tracked.
        mIAsyncResult = AppService.getInstance().getActionListAsync(sid, offset, new IAsyncCallback<ApiDataResult<ActionModel>>() {
            @Override
            public void onComplete(ApiDataResult<ActionModel> result) {
                if (result.resultCode != 0 || result.data == null) {
                    mView.showError("获取数据失败：" + result.resultMsg);
                    // The failure resets whichever state started the call: a refresh shows the
                    // full error state, a load-more only stops its footer spinner.
                    if (isRefresh) {
                        mView.getDataError();
                    } else {
                        mView.stopLoadMore();
                    }
                    return;
                }
                List<ActionModel.ActionItem> list = result.data.list;
                if (isRefresh) {
                    // An empty refresh clears the shown list and returns before the page-size
                    // check, so the view gets setNoData instead of setNoMoreData.
                    if (list == null || list.isEmpty()) {
                        mView.setActionInfo(null);
                        mView.setNoData();
                        return;
                    }
                    mView.setActionInfo(list);
                    mView.hideSwipeLoading();
                } else {
                    // A load-more result is appended as given, including a null list.
                    mView.addActionInfo(list);
                    mView.stopLoadMore();
                }
                // Example: a page of 20 leaves loading enabled; a page of 7, or a null list, marks
                // the end. A last page of exactly 20 is only detected when the next request
                // returns fewer.
                if (list == null || list.size() < PAGE_SIZE) {
                    mView.setNoMoreData();
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                mView.showError("获取数据失败：" + error.error.getMessage());
                if (isRefresh) {
                    mView.getDataError();
                } else {
                    mView.stopLoadMore();
                }
            }
        });
    }
}
