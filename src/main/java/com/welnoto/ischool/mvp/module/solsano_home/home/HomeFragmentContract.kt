package com.welnoto.ischool.mvp.module.solsano_home.home

import com.welnoto.ischool.im.model.RecentContact
import com.welnoto.ischool.model.NewAdModel
import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.mvp.base.BasePresenter
import com.welnoto.ischool.mvp.base.BaseView

/**
 * Contract between the home screen and its presenter; the presenter only pushes results into the
 * View.
 */
interface HomeFragmentContract {

    interface View : BaseView {

        /**
         * hides loading effect when refreshing
         */
        fun hideSwipeLoading()

        /**
         * Shown when the menu request fails or returns no data.
         */
        fun showError(msg: String)

        /**
         * set menus when loading finished
         */
        fun setMenus(menuList: List<NewMenuModel>)

        /**
         * if there are no menus
         */
        fun setNoMenus()

        /**
         * set banner
         */
        fun setBanner(banners: List<NewAdModel>)

        /**
         * has no banner to show
         */
        fun hideBanner()

        /**
         * set message
         */
        fun setMessage(msgList: List<RecentContact>)

        /**
         * set unread message uids
         */
        fun setUnreadMessageUids(uids: List<Long>)
    }

    interface Presenter : BasePresenter {

        /**
         * get menus
         */
        fun getMenus(gid: Long)

        /**
         * Delivers through setMessage; a null result leaves the view unchanged.
         */
        fun getMessage()

        /**
         * Delivers through setUnreadMessageUids; a null result leaves the view unchanged.
         */
        fun getUnreadMessageUids()
    }
}
