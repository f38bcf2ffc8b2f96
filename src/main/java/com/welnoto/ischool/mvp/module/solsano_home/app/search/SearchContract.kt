package com.welnoto.ischool.mvp.module.solsano_home.app.search

import com.welnoto.ischool.model.NewMenuModel

/**
 * Pairs a view that shows matched app items with a presenter that filters them by a key.
 */
interface SearchContract{

    interface View {

        fun updateApp(apps: List<NewMenuModel.NewMenuItem>)

    }

    interface Presenter {

        fun filter(key: String)

    }

}
