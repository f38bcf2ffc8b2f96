/*
 * Defines the calls between the school ethos home screen and its presenter. The presenter loads
 * the school list, a face-recognition address for a school id, and topic pages for a school id
 * with an isRefresh flag. The view receives loading and swipe-loading changes, the school list
 * both as a dialog model and as plain items, topic lists through separate set and add calls, and
 * the empty, no-more, no-school and error states.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.home;

import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

/**
 * 校风管理：学校列表、人脸识别服务器地址与校风话题分页
 */
public interface SchoolManageContract {

    interface View extends BaseView {
        void setPresenter(Presenter presenter);

        void showLoading();

        void hideLoading();

        void hideSwipeLoading();

        void getDataError();

        void setNoMoreData();

        void showError(String error);

        void showSchoolListDialog(TeacherSchoolListModel data);

        void setNoSchoolInfo();

        void addSchoolTopicInfo(List<TopicV2> topicV2s);

        void setSchoolTopicInfo(List<TopicV2> topicV2s);

        void setNoData();

        void setSchoolListData(List<TeacherSchoolListModel.SchoolInfo> data);

        void stopLoadMore();
    }

    interface Presenter extends BasePresenter {
        void loadSchoolList();

        void getFaceAddress(long sid);

        void loadSchoolTopicList(boolean isRefresh, long sid);
    }
}
