/*
 * Couples the scan screen and its presenter: the view sends binds through setCard, and the
 * presenter answers through showError or setSuccess.
 */
package com.welnoto.ischool.mvp.module.mychild.bincard_scan

import com.welnoto.ischool.mvp.base.BasePresenter
import com.welnoto.ischool.mvp.base.BaseView

interface BindCardScanContract {

    interface BindCardScanPresenter : BasePresenter {
        fun setCard(uid: Long, sid: Long, number: String)
    }

    interface BindCardScanView : BaseView {
        fun showError(msg: String)
        fun setSuccess(number: String)
    }

}
