/*
 * Handles HMS push callbacks: the data of each incoming message is only logged, while each new
 * push token is stored on the shared PushTokenManager instance and then uploaded through it.
 */
package com.quaritix.gphmart.service

import android.util.Log
import com.quaritix.gphmart.receiver.PushTokenManager
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage

class IMHmsService: HmsMessageService() {

    override fun onMessageReceived(msg: RemoteMessage?) {
        super.onMessageReceived(msg)
        Log.e("IMHmsService","msg = ${msg?.data}")

    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        Log.e("IMHmsService","onToken = $token")
        PushTokenManager.instance.pushToken = token
        PushTokenManager.instance.uploadPushToken()
    }
}
