/*
 * Defines the contract between the home screen and its presenter. The presenter loads and saves
 * groups, and the view receives them through setGroups and updateGroup, or through noGroup or
 * showError when loading fails.
 */
package com.welnoto.ischool.mvp.module.solsano_home

import com.welnoto.ischool.model.Group
import com.welnoto.ischool.mvp.base.BasePresenter
import com.welnoto.ischool.mvp.base.BaseView

interface SolsaNoHomeContract {
    interface Presenter : BasePresenter {
        /**
         * By default the chosen group is also saved as the current one.
         */
        fun getGroups(needSave: Boolean = true)
        fun saveGroup(group: Group)
    }

    interface View : BaseView {
        fun setGroups(groups: List<Group>)
        fun updateGroup(group: Group)
        fun noGroup()
        fun showError(msg: String)
    }
}
