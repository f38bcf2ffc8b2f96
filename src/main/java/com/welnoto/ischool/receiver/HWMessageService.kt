/*
 * Receives Huawei push callbacks. Both token callbacks pass into updateToken, which keeps only
 * non-empty tokens in the companion's shared token field. Pass-through messages are only logged.
 * The stored token reaches the server later, when setToken is called while a user is logged in.
 */
package com.welnoto.ischool.receiver

import android.os.Bundle
import android.util.Log
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.welnoto.ischool.api.AppService

/**
 * 华为推送监听
 */

class HWMessageService: HmsMessageService() {

    // 当系统接收到新的Token时，会回调此方法, 保存最新Token
    override fun onNewToken(token: String?) {
        updateToken(token)
    }

    // 当系统接收到新的Token时，该接口会被调用, 保存最新Token
    override fun onNewToken(token: String?, bundle: Bundle?) {
        updateToken(token)
    }

    // 记录华为推送透传消息
    override fun onMessageReceived(message: RemoteMessage?) {
        if (message != null) {
            Log.i(TAG, "Push 透传消息: ${message.data}")
        }
    }

    // 保存最新token
    private fun updateToken(token: String?) {
        // Null or empty tokens are ignored, so a token stored earlier is kept.
        if (!token.isNullOrEmpty()) {
            Log.i(TAG, "token: $token")
            HWMessageService.token = token
        }
    }


    companion object {

        const val TAG = "HWMessageService"

        // 最新Token
        var token = ""

        // 用户已登录时, 把华为推送服务返回的token传给服务端
        fun setToken() {
            val service = AppService.getInstance()
            // Nothing is sent while no user is logged in, so setToken has to run again after login
            // for the stored token to be uploaded.
            if (service.isLogined) {
                AppService.getInstance().setPushToken(token, null)
            }
        }

    }
}
