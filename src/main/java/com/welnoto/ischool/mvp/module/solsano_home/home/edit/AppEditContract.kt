/*
 * The presenter loads a group's apps and saves a chosen list. The view shows the apps, reports
 * errors or finishes after a save.
 */
package com.welnoto.ischool.mvp.module.solsano_home.home.edit

import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.mvp.base.BasePresenter
import com.welnoto.ischool.mvp.base.BaseView

interface AppEditContract {

    interface View : BaseView {

        fun setApps(apps: List<NewMenuModel>)

        fun editFinish()

        fun showError(msg: String)

    }

    interface Presenter : BasePresenter {

        fun getApps(gid: Long)

        fun editApps(apps: List<NewMenuModel.NewMenuItem>)

    }

}
