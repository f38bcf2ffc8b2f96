/*
 * Fetches the user records for a uid string within a school and routes the outcome to the view. A
 * non-zero resultCode shows the server message and the empty state. A missing or empty list shows
 * only the empty state, and anything else is handed to setUserData. The constructor registers the
 * presenter with the view, and unSubscribe cancels the pending request and lets go of the view.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release.success;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.UserInfoList;
import com.welnoto.ischool.util.ToastyUtil;

/**
 * 取识别到的人员（头像、姓名、班级）
 */
public class RecognitionSuccessPresenter implements RecognitionSuccessContract.Presenter {

    private RecognitionSuccessContract.View mView;
    /**
     * Handle of the latest request, kept so unSubscribe can cancel it.
     */
    private IAsyncResult mIAsyncResult;

    public RecognitionSuccessPresenter(RecognitionSuccessContract.View view) {
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unSubscribe() {
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }
        // After this the presenter holds no reference to the screen.
        mView = null;
    }

    @Override
    public void getUserInfoAsync(String uids, String sid) {
        // Loading is shown before the request starts, and both callback paths hide it as their
        // first step.
        mView.showLoading();
        // Each call overwrites the handle, so only the most recent request can be cancelled.
        mIAsyncResult = AppService.getInstance().getUserInfoListAsync(uids, sid, new IAsyncCallback<ApiDataResult<UserInfoList>>() {
            @Override
            public void onComplete(ApiDataResult<UserInfoList> result) {
                mView.hideLoading();
                // A failure reported by the server still counts as completed. It gets a toast with
                // resultMsg, then the same empty state as a missing list.
                if (result.resultCode != 0) {
                    ToastyUtil.showError(result.resultMsg);
                    mView.showNoData();
                } else if (result.data == null || result.data.list == null || result.data.list.isEmpty()) {
                    mView.showNoData();
                } else {
                    mView.setUserData(result.data.list);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                mView.hideLoading();
                ToastyUtil.showError("获取数据失败：" + error.error.getMessage());
                mView.showNoData();
            }
        });
    }
}
