/*
 * Pairs the circle screen's view and presenter interfaces. The presenter loads paged topic lists,
 * deletes and praises topics and fetches sign-in info, and it reports back through the view's
 * callbacks.
 */
package com.welnoto.ischool.mvp.module.circle;

import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.model.SigninInfo;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

public interface NewCircleContract {
    interface View extends BaseView{
        void setTopicInfo(List<TopicV2> topics);

        void hideSwipeLoading();

        void getDataError();

        void setNoData();

        void setNoMoreData();

        void showError(String error);

        void addTopicInfo(List<TopicV2> topics);

        void stopLoadMore();

        /**
         * The position comes back unchanged from deleteTopic so the view can remove that row.
         */
        void deleteSuccess(int position);

        void needRecharge();

        void showSwipeLoading();

        void praiseTopicSuccess(TopicV2 item, BaseRecyclerHolder holder);

        void showSignInData(SigninInfo data);
    }

    interface Presenter extends BasePresenter{

        /**
         * With isRefresh true the first page is loaded and handed to setTopicInfo; with false the
         * next page is loaded and handed to addTopicInfo.
         */
        void loadTopicList(boolean isRefresh, long CurrentClassId, int postType, int postObject, int sort, int isMerge);

        void loadTopicListWithTime(boolean isRefresh, long CurrentClassId, int postType, int postObject, int sort, int isMerge, String startDate, String endDate);

        void deleteTopic(long id, int position);

        void praiseTopic(TopicV2 item, BaseRecyclerHolder holder);

        void loadSignInData();
    }
}
