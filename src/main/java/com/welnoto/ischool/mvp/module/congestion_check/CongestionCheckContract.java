/*
 * Declares only the callbacks that a congestion-check screen implements: loading and swipe
 * indicators, errors, a school list and a school-picker dialog, and paged action items.
 */
package com.welnoto.ischool.mvp.module.congestion_check;

import com.welnoto.ischool.model.ActionModel;
import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

/**
 * 拥堵检测：学校列表与学校的检测记录分页
 */
public interface CongestionCheckContract {

    /**
     * A BaseView with separate callbacks for adding and for setting action items, plus signals for
     * no more data, no data, no school and stopping load-more.
     */
    interface View extends BaseView {
        void showLoading();

        void hideLoading();

        void hideSwipeLoading();

        void getDataError();

        void setNoMoreData();

        void showError(String msg);

        void showSchoolListDialog(List<TeacherSchoolListModel.SchoolInfo> schoolInfos);

        void setNoSchoolInfo();

        void addActionInfo(List<ActionModel.ActionItem> actionItems);

        void setActionInfo(List<ActionModel.ActionItem> actionItems);

        void setNoData();

        void setSchoolListData(List<TeacherSchoolListModel.SchoolInfo> schoolInfos);

        void stopLoadMore();
    }
}
