// Stand-in for the vivo push SDK's receiver base (com.vivo.push.sdk.OpenClientPushMessageReceiver): not the real SDK.
package com.vivo.push.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.vivo.push.model.UPSNotificationMessage

/**
 * onReceive dispatches an incoming push ("com.vivo.pushclient.action.RECEIVE") by its extra "type":
 * - "reg_id", extra "reg_id": onReceiveRegId(ctx, regId)
 * - "notification_clicked", extras "title", "content": onNotificationMessageClicked
 */
abstract class OpenClientPushMessageReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ACTION_RECEIVE) when (intent.getStringExtra("type")) {
            "reg_id" -> onReceiveRegId(context, intent.getStringExtra("reg_id") ?: "")
            "notification_clicked" -> onNotificationMessageClicked(context,
                UPSNotificationMessage(intent.getStringExtra("title"), intent.getStringExtra("content")))
        }
    }

    open fun onReceiveRegId(context: Context, regId: String) {}
    open fun onNotificationMessageClicked(context: Context, upsNotificationMessage: UPSNotificationMessage) {}

    companion object {
        internal const val ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE"
    }
}
