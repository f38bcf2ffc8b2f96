/*
 * Defines the calls between the recognition result screen and its presenter. One request takes the
 * uid string and a school id, and the view answers with loading changes and then either a list of
 * UserInfoModel items or a no-data state.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release.success;

import com.welnoto.ischool.model.UserInfoList;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

/**
 * 识别成功：按识别到的 uid 取出人员信息
 */
public interface RecognitionSuccessContract {

    interface View extends BaseView {
        void setPresenter(Presenter presenter);

        void showLoading();

        void hideLoading();

        void showNoData();

        void setUserData(List<UserInfoList.UserInfoModel> datas);
    }

    interface Presenter extends BasePresenter {
        void getUserInfoAsync(String uids, String sid);
    }
}
