/*
 * Declares the view callbacks and presenter requests for setting a password with an SMS code:
 * getSms yields an SMS id, which setPassword later needs together with the code.
 */
package com.welnoto.ischool.mvp.module.password

import com.welnoto.ischool.mvp.base.BasePresenter
import com.welnoto.ischool.mvp.base.BaseView

interface SetPasswordContract {
    interface SetPasswordView:BaseView{
        fun setSmsIdSuccess(smsId:String)
        fun setSmsIdFail(msg:String)
        fun setPwdSuccess(password:String)
        fun setPwdFail(msg:String)
    }
    interface SetPasswordPresenter:BasePresenter{
        fun getSms(mobile: String)
        fun setPassword(smsId: String, smsCode:String, password:String,confirmPassword:String)
    }

}
