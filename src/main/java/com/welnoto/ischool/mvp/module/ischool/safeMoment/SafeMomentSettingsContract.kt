/*
 * Links the push-setting screen with its presenter: both requests are keyed by device id, and
 * results come back through the three view callbacks.
 */
package com.welnoto.ischool.mvp.module.ischool.safeMoment

import com.welnoto.ischool.mvp.base.BasePresenter
import com.welnoto.ischool.mvp.base.BaseView

interface SafeMomentSettingsContract{

    interface View : BaseView{
        //操作开关 成功
        fun setSwitchStatusSuccess()
        // 操作开关 失败
        fun setSwitchStatusFail()
        //获取开关状态 成功
        fun getSwitchStatusSuccess(ischool: String?)
    }

    interface Presenter : BasePresenter{
        //设置开关状态
        fun setSwitchStatus(deviceId: String, ischool: String)
        //获取开关状态
        fun getSwitchStatus(deviceId: String)
    }
}
