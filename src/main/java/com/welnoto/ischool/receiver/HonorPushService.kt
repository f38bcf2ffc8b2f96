/*
 * Handles Honor push callbacks: a new token is kept in the companion's token field, and
 * pass-through data messages are only logged. The token goes to the server only when setToken is
 * called, and only while AppService reports a login.
 */
package com.welnoto.ischool.receiver

import android.util.Log
import com.hihonor.push.sdk.HonorMessageService
import com.hihonor.push.sdk.HonorPushDataMsg
import com.welnoto.ischool.api.AppService

class HonorPushService : HonorMessageService() {
    companion object {
        const val TAG = "HonorPushService"
        var token : String = ""
        fun setToken() {
            if (AppService.getInstance().isLogined)
                AppService.getInstance().setPushToken(this.token, null)
        }
    }

    /**
     * 当前设备连接Push服务器并从Push服务器获取到Push Token时，会回调该方法返回Token值
     */
    override fun onNewToken(token: String?) {
        updateToken(token)
    }

    /**
     * Push服务向应用推送透传消息时，会回调该方法，应用可以获取到透传消息内容
     */
    override fun onMessageReceived(pushDataMsg: HonorPushDataMsg?) {
        if (pushDataMsg == null) return
        Log.i(TAG, "Push 透传消息: ${pushDataMsg.data}")
    }

    /**
     * 保存非空的token
     */
    private fun updateToken(token: String?) {
        // A null or empty token leaves the earlier stored value unchanged.
        if (token != null && token.isNotEmpty()) {
            Log.i(TAG, "token received")
            HonorPushService.token = token
        }
    }
}
