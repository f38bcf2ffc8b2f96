/*
 * Runs a child's detail requests for a MyChildInfoView. getChildInfoDetail fetches the details and
 * hides the load dialog on reply. exitClass and modifyChildInfo show the dialog first and share
 * ResultCallback. On a non-zero resultCode or a transport error, ResultCallback hides the dialog
 * and shows the message. exitClass never hides the dialog on success; it chains into
 * getChildInfoDetail, whose reply hides it.
 */
package com.welnoto.ischool.mvp.module.mychild.info;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.ChildInfoDetailModel;

import java.io.File;

/**
 * 孩子详情：读取、退出班级、修改名字或头像
 */
public class MyChildInfoPresenter {

    private final MyChildInfoContract.MyChildInfoView mView;

    public MyChildInfoPresenter(MyChildInfoContract.MyChildInfoView view) {
        mView = view;
    }

    /**
     * This method never shows the dialog itself; callers show it when they want it, and the reply
     * hides it in both the success and the error case.
     */
    public void getChildInfoDetail(long uid) {
        AppService.getInstance().getChildInfoDetailAsync(uid, new IAsyncCallback<ApiDataResult<ChildInfoDetailModel>>() {
            @Override
            public void onComplete(ApiDataResult<ChildInfoDetailModel> result) {
                mView.hideLoadDialog();
                if (result.resultCode == 0 && result.data != null) {
                    mView.getChildInfoDetailSuccess(result.data);
                } else {
                    mView.showError(result.resultMsg);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                mView.hideLoadDialog();
                mView.showError(error.error.getMessage());
            }
        });
    }

    /** 孩子退出班级，成功后重新读取详情 */
    public void exitClass(long groupId, final long uid) {
        mView.showLoadDialog();
        AppService.getInstance().exitClassAsync(groupId, uid, new ResultCallback() {
            @Override
            void onSuccess() {
                // Reloads the details so the view shows the class change; the dialog opened above
                // stays up until that reload answers.
                getChildInfoDetail(uid);
            }
        });
    }

    /** name 为 "" 时只改头像，file 为 null 时只改名字 */
    public void modifyChildInfo(long uid, final String name, final File file) {
        mView.showLoadDialog();
        AppService.getInstance().setChildInfoAsync(uid, name, file, new ResultCallback() {
            @Override
            void onSuccess() {
                mView.hideLoadDialog();
                // The success callback depends on file. With a file, modifyAvatarSuccess is called
                // even if a name was sent too; without one, modifyChildNameSuccess receives the
                // name that was sent.
                if (file != null) {
                    mView.modifyAvatarSuccess();
                } else {
                    mView.modifyChildNameSuccess(name);
                }
            }
        });
    }

    /** resultCode 为 0 时 onSuccess，否则收起加载框并显示错误 */
    private abstract class ResultCallback implements IAsyncCallback<ApiResult> {
        abstract void onSuccess();

        @Override
        public void onComplete(ApiResult result) {
            if (result.resultCode == 0) {
                onSuccess();
            } else {
                mView.hideLoadDialog();
                mView.showError(result.resultMsg);
            }
        }

        @Override
        public void onError(ErrorInfo error) {
            mView.hideLoadDialog();
            mView.showError(error.error.getMessage());
        }
    }
}
