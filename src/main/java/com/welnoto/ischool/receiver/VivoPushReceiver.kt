/*
 * Links Vivo push registration to the server. onReceiveRegId only logs the new ID, while setToken,
 * when a user is logged in, reads the register ID from PushClient at call time and sends it with
 * setPushToken.
 */
package com.welnoto.ischool.receiver

import android.content.Context
import android.util.Log
import com.vivo.push.PushClient
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import com.welnoto.ischool.App
import com.welnoto.ischool.api.AppService

/**
 * Vivo推送监听
 */

class VivoPushReceiver :OpenClientPushMessageReceiver(){

    override fun onReceiveRegId(context: Context?, id: String?) {
        Log.i(TAG, "Vivo onReceiveRegId: $id")
    }

    companion object {

        // 日志TAG
        private const val TAG = "VivoPushReceiver"

        // 用户已登录时, 把Vivo推送服务返回的token传给服务端
        @JvmStatic
        fun setToken() {
            val service = AppService.getInstance()
            if (service.isLogined) {
                // 设置token
                AppService.getInstance().setPushToken(PushClient.getInstance(App.getAppContext()).regId, null)
                // The log fetches the register ID from PushClient again instead of reusing the
                // value just sent.
                Log.i(TAG, "token: ${PushClient.getInstance(App.getAppContext()).regId}")
            }
        }
    }
}
