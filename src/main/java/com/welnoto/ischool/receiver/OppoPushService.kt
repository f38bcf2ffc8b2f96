/*
 * Receives Oppo push data messages, lets the base service handle each one, then logs its content;
 * a null message logs as null.
 */
package com.welnoto.ischool.receiver

import android.content.Context
import android.util.Log
import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.DataMessageCallbackService

/**
 * Oppo推送监听
 */

class OppoPushService : DataMessageCallbackService() {

    override fun processMessage(context: Context?, message: DataMessage?) {
        super.processMessage(context, message)
        Log.i("OppoPushService", "command message : ${message?.content}")
    }
}
