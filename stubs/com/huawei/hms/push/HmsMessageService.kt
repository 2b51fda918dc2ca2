// Stand-in for the Huawei HMS push service base (com.huawei.hms.push.HmsMessageService, RemoteMessage): not the real SDK.
package com.huawei.hms.push

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * An incoming push is a start of the service (startService, or Robolectric's buildService(cls, intent).startCommand)
 * with action "com.huawei.push.action.MESSAGING_EVENT" and extra "type":
 * - "new_token", extra "token": onNewToken(token)
 * - "message", extra "data": onMessageReceived(RemoteMessage(data))
 */
abstract class HmsMessageService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "com.huawei.push.action.MESSAGING_EVENT") when (intent.getStringExtra("type")) {
            "new_token" -> onNewToken(intent.getStringExtra("token"))
            "message" -> onMessageReceived(RemoteMessage(intent.getStringExtra("data")))
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    open fun onMessageReceived(message: RemoteMessage?) {}
    open fun onNewToken(token: String?) {}
}

class RemoteMessage(val data: String?)
