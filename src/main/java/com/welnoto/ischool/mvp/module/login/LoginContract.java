/*
 * Declares the calls between the login screen and its presenter. The view passes credentials
 * through loginAsync. The presenter reports back through the loading, error, update-dialog and
 * navigation callbacks, and calls check2WhichActivity once the whole flow has finished.
 */
package com.welnoto.ischool.mvp.module.login;

import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

/**
 * 登录界面与 LoginPresenter 的约定
 */
public interface LoginContract {
    interface View extends BaseView {
        void showLoading();

        void hideLoading();

        void showError(String msg);

        /** @param errorCode 服务器的结果码，没有时为 -1 */
        void loginError(String msg, int errorCode);

        void showUpdateDialog(String username);

        void toHomeActivity();

        void toNoticeActivity();

        /** 登录与班级处理都已结束，决定去首页还是激活提示 */
        void check2WhichActivity(String username);
    }

    interface Presenter extends BasePresenter {
        void loginAsync(String username, String password);
    }
}
