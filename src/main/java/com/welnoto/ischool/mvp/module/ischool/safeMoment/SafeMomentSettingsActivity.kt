/*
 * Lets the user turn push notifications on or off for this device, with the checkbox showing the
 * state the server last confirmed. A click sends the opposite of pushStatus and records it in
 * requestedStatus. pushStatus changes only when a set succeeds or the status is read, and each
 * presenter callback then re-syncs the checkbox.
 */
package com.welnoto.ischool.mvp.module.ischool.safeMoment

import android.os.Bundle
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.util.OSUtil
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.ToastyUtil
import kotlinx.android.synthetic.main.activity_safe_moment_setting.*

/**
 * 推送信息设置界面
 */
class SafeMomentSettingsActivity: ActivityBase(), SafeMomentSettingsContract.View{

    override fun getContentViewLayoutID() = R.layout.activity_safe_moment_setting

    //推送状态
    private var pushStatus = PUSH_OFF
    //最近一次请求的推送状态
    private var requestedStatus = PUSH_OFF
    private val presenter by lazy { SafeMomentSettingsPresenter(this) }

    override fun init(savedInstanceState: Bundle?) {
       titleBar.setLeftButtonAsFinish(this)
       titleBar.setTitle(R.string.push_setting)
       // Whatever the click does to the check mark, the shown state is reset from pushStatus once
       // the request answers. For example, with pushStatus "on" this sends "off".
       checkBox_setting_push.setOnClickListener {
           if (pushStatus == PUSH_ON){
               requestedStatus = PUSH_OFF
               presenter.setSwitchStatus(OSUtil.getDeviceId(), PUSH_OFF)
           }else {
               requestedStatus = PUSH_ON
               presenter.setSwitchStatus(OSUtil.getDeviceId(), PUSH_ON)
           }
       }
       presenter.getSwitchStatus(OSUtil.getDeviceId())
    }

    // This applies the state that was requested, which is the opposite of pushStatus at click time. It
    // then re-syncs the checkbox to match.
    override fun setSwitchStatusSuccess() {
        if (requestedStatus == PUSH_OFF){
            pushStatus = PUSH_OFF
            ToastyUtil.showSuccess(ResourceHelper.getString(R.string.ischool_toast_off))
        }else {
            pushStatus = PUSH_ON
            ToastyUtil.showSuccess(ResourceHelper.getString(R.string.ischool_toast_on))
        }
        updateCheckStatus()
    }

    // pushStatus is left unchanged, so this puts the checkbox back to the last confirmed state.
    override fun setSwitchStatusFail() {
        updateCheckStatus()
    }

    // A null status counts as off, and any string other than "on" also shows as unchecked.
    override fun getSwitchStatusSuccess(ischool: String?) {
        pushStatus = ischool ?: PUSH_OFF
        updateCheckStatus()
    }

    private fun updateCheckStatus(){
        checkBox_setting_push.isChecked = pushStatus == PUSH_ON
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unSubscribe()
    }

    companion object {

        //推送开关状态：开
        private const val PUSH_ON = "on"
        //推送开关状态：关
        private const val PUSH_OFF = "off"
    }

}
