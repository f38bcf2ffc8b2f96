/*
 * Handles Oppo push data messages in compatible mode by passing each to the base service and then
 * logging its content. A static helper uploads the current Oppo register ID to the server when a
 * user is logged in, and @JvmStatic lets Java call it directly.
 */
package com.welnoto.ischool.receiver

import android.content.Context
import android.util.Log
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService
import com.welnoto.ischool.api.AppService

/**
 * Oppo推送监听 (兼容模式)
 */

class OppoCompatiblePushService : CompatibleDataMessageCallbackService() {

    override fun processMessage(context: Context?, message: DataMessage?) {
        // The base handling runs first, and the log reads content null-safely because message may
        // be null.
        super.processMessage(context, message)
        Log.i(TAG, "command message : ${message?.content}")
    }

    companion object {

        const val TAG = "OppoPushService"

        @JvmStatic
        fun setToken(){
            val service = AppService.getInstance()
            if (service.isLogined) {
                // 设置token
                AppService.getInstance().setPushToken(HeytapPushManager.getRegisterID(), null)
            }
        }
    }
}
