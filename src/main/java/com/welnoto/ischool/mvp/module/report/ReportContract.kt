package com.welnoto.ischool.mvp.module.report

import com.welnoto.ischool.mvp.base.BasePresenter
import com.welnoto.ischool.mvp.base.BaseView

/**
 * Pairs the report screen with its presenter. report sends an item id and the reason text, and the
 * view hears back through reportSuccess or reportFailed.
 */
interface ReportContract {

    interface View : BaseView {
        fun reportSuccess()
        fun reportFailed(reason:String)
    }

    interface Presenter : BasePresenter {
        fun report(id:Long,content:String)
    }
}
