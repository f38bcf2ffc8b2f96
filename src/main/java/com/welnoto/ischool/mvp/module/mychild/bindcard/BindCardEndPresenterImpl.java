/*
 * Uploads one photo for a uid and angle and reports to a BindCardEndView. The loading indicator is
 * shown before the request and hidden in both callbacks, and then either success or an error
 * message is reported.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;

import java.io.File;

/**
 * 上传拍好的照片（uid 的人，angle 角度）
 */
public class BindCardEndPresenterImpl {

    private final BindCardContract.BindCardEndView mView;

    public BindCardEndPresenterImpl(BindCardContract.BindCardEndView view) {
        mView = view;
    }

    public void uploadFile(File photo, String uid, int angle) {
        mView.showSwipeLoading();
        AppService.getInstance().uploadIdentifyImageAsync(photo, uid, angle, new IAsyncCallback<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                mView.hideSwipeLoading();
                // resultCode 0 is the only success value; any other code shows the server's
                // resultMsg instead.
                if (result.resultCode == 0) {
                    mView.setIdentifyImageSuccess();
                } else {
                    mView.showError(result.resultMsg);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                mView.hideSwipeLoading();
                // Transport failures show the message of the exception carried in the error info.
                mView.showError(error.error.getMessage());
            }
        });
    }
}
