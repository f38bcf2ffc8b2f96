/*
 * Declares the two sides of the app-menu screen. The presenter loads menus for a group id, filters
 * them by grade, subject and category (each defaulting to 0), and supplies the filter options and
 * cached items. The view shows the results, errors and the end of loading.
 */
package com.welnoto.ischool.mvp.module.solsano_home.app

import com.welnoto.ischool.model.NewMenuItemFilter
import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.mvp.base.BasePresenter
import com.welnoto.ischool.mvp.base.BaseView

interface AppFragmentContract {
    interface View : BaseView {
        fun showError(msg: String)
        fun hideSwipeLoading()
        fun menusStandby()
        fun setFilterMenus(menuList: List<NewMenuModel>)

        fun setFilter(filter: NewMenuItemFilter)
    }

    interface Presenter : BasePresenter {
        fun getMenus(gid: Long)

        fun getCacheMenuItems(): MutableList<NewMenuModel.NewMenuItem>

        fun filterMenu(grade: Int = 0, subject: Int = 0, category: Int = 0)
        fun getFilter()
    }
}
