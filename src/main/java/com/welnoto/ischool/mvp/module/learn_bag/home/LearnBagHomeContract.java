/*
 * Declares the calls between the learn-bag screen and its presenter. The view methods are how the
 * presenter reports list data, loading state, errors and the outcome of resolving a child. The uid
 * passed to loadLearnBagData selects whose files are paged.
 */
package com.welnoto.ischool.mvp.module.learn_bag.home;

import com.welnoto.ischool.model.LearnBagModel;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

/**
 * 学习袋：孩子的文件分页，先定孩子（一个直接用，多个让用户选）
 */
public interface LearnBagHomeContract {

    interface View extends BaseView {
        void setPresenter(Presenter presenter);

        void hideSwipeLoading();

        void getDataError();

        void setNoMoreData();

        void showError(String info);

        void addLearnBagData(List<LearnBagModel.LearnBagItem> data);

        void setLearnBagData(List<LearnBagModel.LearnBagItem> data);

        void setNoData();

        void stopLoadMore();

        void setChildID(long uid);

        void chooseChild();

        void noChild();
    }

    interface Presenter extends BasePresenter {
        void loadLearnBagData(boolean isRefresh, long uid);

        void getChildInfo();
    }
}
