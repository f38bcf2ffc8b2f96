/*
 * Pairs the password-check presenter, which takes the typed password, with a view that receives
 * either an error message or success.
 */
package com.welnoto.ischool.mvp.module.password

import com.welnoto.ischool.mvp.base.BasePresenter
import com.welnoto.ischool.mvp.base.BaseView

interface CheckPasswordContract {

    interface CheckPasswordPresenter : BasePresenter {
        fun checkPWD(password: String)
    }

    interface CheckPasswordView : BaseView {
        fun showError(msg: String)
        fun success()
    }

}
