// Stand-in for the Xiaomi push SDK's receiver base (com.xiaomi.mipush.sdk.PushMessageReceiver): not the real SDK.
package com.xiaomi.mipush.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * onReceive dispatches an incoming push to the callbacks:
 * - "com.xiaomi.mipush.MESSAGE_ARRIVED", extra "content": onNotificationMessageArrived(MiPushMessage(content))
 * - "com.xiaomi.mipush.RECEIVE_MESSAGE", extra "type":
 *   "notification_clicked" / "pass_through", extra "content": onNotificationMessageClicked / onReceivePassThroughMessage;
 *   "register_result" / "command_result", extras "command" (String), "arguments" (String ArrayList),
 *   "resultCode" (Long, 0 = success), "reason" (String): onReceiveRegisterResult / onCommandResult
 */
abstract class PushMessageReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val message = MiPushMessage(intent.getStringExtra("content"))
        val command = MiPushCommandMessage(intent.getStringExtra("command"), intent.getStringArrayListExtra("arguments"),
            intent.getLongExtra("resultCode", -1L), intent.getStringExtra("reason"))
        if (intent.action == "com.xiaomi.mipush.MESSAGE_ARRIVED") onNotificationMessageArrived(context, message)
        if (intent.action == ACTION_RECEIVE_MESSAGE) when (intent.getStringExtra("type")) {
            "notification_clicked" -> onNotificationMessageClicked(context, message)
            "pass_through" -> onReceivePassThroughMessage(context, message)
            "register_result" -> onReceiveRegisterResult(context, command)
            "command_result" -> onCommandResult(context, command)
        }
    }

    open fun onNotificationMessageClicked(context: Context?, message: MiPushMessage?) {}
    open fun onReceivePassThroughMessage(context: Context?, message: MiPushMessage?) {}
    open fun onNotificationMessageArrived(context: Context?, message: MiPushMessage?) {}
    open fun onCommandResult(context: Context?, message: MiPushCommandMessage?) {}
    open fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage?) {}

    companion object {
        internal const val ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE"
    }
}
