/*
 * Contract between the QR code screen and its presenter: the presenter fetches school lists and QR
 * codes, and the view receives them or a failure message.
 */
package com.welnoto.ischool.mvp.module.qrcode

import com.welnoto.ischool.model.QRCode
import com.welnoto.ischool.model.School
import com.welnoto.ischool.mvp.base.BasePresenter
import com.welnoto.ischool.mvp.base.BaseView

interface QRCodeContract {
    interface View : BaseView {
        fun setSchoolList(schools: List<School>)
        fun getSchoolListFail(msg: String)
        fun refreshQRCode(qrcode: QRCode)
        fun getQRFaile(msg: String)
    }

    interface Presenter : BasePresenter {
        /**
         * expire defaults to 15 when callers leave it out, as the first requests for a school do.
         */
        fun getQRCode(schoolId: Long, expire: Int = 15)
        fun getSchoolList()
    }
}
