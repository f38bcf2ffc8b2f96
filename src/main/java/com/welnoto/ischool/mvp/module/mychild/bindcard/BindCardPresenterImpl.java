/*
 * Loads a person's saved identify images for a BindCardView and keeps the pending request so that
 * unSubscribe can cancel it. getIdentifyImage shows loading and calls AppService. On reply it
 * hides loading and passes the view either the biopsy flag and image list, or an error message.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.IdentifyImageList;

/**
 * 读取某人已采集的照片，以及拍照前是否要做活体检测
 */
public class BindCardPresenterImpl {

    private final BindCardContract.BindCardView mView;
    /**
     * Holds only the latest request; a second getIdentifyImage call overwrites it, so unSubscribe
     * cancels only that most recent one.
     */
    private IAsyncResult mAsyncResult;

    public BindCardPresenterImpl(BindCardContract.BindCardView view) {
        mView = view;
    }

    public void getIdentifyImage(String uid) {
        mView.showSwipeLoading();
        mAsyncResult = AppService.getInstance().getIdentifyImageAsync(uid, new IAsyncCallback<ApiDataResult<IdentifyImageList>>() {
            @Override
            public void onComplete(ApiDataResult<IdentifyImageList> result) {
                mView.hideSwipeLoading();
                // Success needs both resultCode 0 and non-null data; anything else shows
                // resultMsg.
                if (result.resultCode == 0 && result.data != null) {
                    mView.needBiopsy(result.data.needBiopsy);
                    mView.updateImage(result.data.list);
                } else {
                    mView.showError(result.resultMsg);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                mView.hideSwipeLoading();
                mView.showError(error.error.getMessage());
            }
        });
    }

    /**
     * Does nothing when getIdentifyImage was never called, because mAsyncResult is still null.
     */
    public void unSubscribe() {
        if (mAsyncResult != null) {
            mAsyncResult.cancel();
        }
    }
}
