/*
 * Declares the callbacks HomePresenter uses to drive the home screen: children, classes, menus,
 * banner and recent messages, plus empty and error states for each. The presenter calls them only
 * while it still holds the view.
 */
package com.welnoto.ischool.mvp.module.home;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.NewAdModel;
import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.model.NewMenuModel;
import com.welnoto.ischool.model.SetAvatarResult;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

/**
 * 首页（HomeActivity）与 HomePresenter 的约定
 */
public interface HomeContract {
    interface View extends BaseView {
        void showError(String msg);

        void hideSwipeLoading();

        void setChildInfoList(List<NewChildInfo> childInfoList);

        void setGroupList(List<Group> groupList);

        /** 当前班级已选定（并已保存） */
        void updateClassUI(Group group);

        /**
         * Called only after a resultCode of 0 with data present.
         */
        void setUserAvatarSuccess(ApiDataResult<SetAvatarResult> result);

        void setNewMessage(List<RecentContact> recentContactList);

        void setUnreadMessageUids(List<Long> uids);

        /**
         * Called when the menu request succeeds with an empty list.
         */
        void setNoMenu();

        void setMenuData(List<NewMenuModel> menuModelList);

        void setBannerData(List<NewAdModel> data);

        void hideBanner();

        /** 用户没有任何班级 */
        void setNoClassData();
    }
}
