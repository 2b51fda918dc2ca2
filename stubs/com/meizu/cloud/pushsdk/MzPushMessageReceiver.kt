// Stand-in for the Meizu push SDK's receiver base (com.meizu.cloud.pushsdk.MzPushMessageReceiver): not the real SDK.
package com.meizu.cloud.pushsdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.meizu.cloud.pushsdk.handler.MzPushMessage
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus

/**
 * onReceive dispatches an incoming push to the callbacks:
 * - "com.meizu.flyme.push.intent.REGISTER.FEEDBACK", extra "push_id": onRegisterStatus(RegisterStatus(pushId)), then onRegister
 * - "com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK", extra "success" (Boolean): onUnRegisterStatus, then onUnRegister
 * - "com.meizu.flyme.push.intent.MESSAGE", extra "type":
 *   "message" or none: extra "message" (+ optional "platform_extra") -> onMessage(ctx, message[, platformExtra]),
 *     without "message" -> onMessage(ctx, intent);
 *   "notification_arrived" (onUpdateNotificationBuilder, then onNotificationArrived), "notification_clicked",
 *     "notification_deleted": extras "title", "content" -> MzPushMessage;
 *   "notify_message_arrived" (extra "message"), "push_status", "sub_tags", "sub_alias".
 */
abstract class MzPushMessageReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val message = intent.getStringExtra("message")
        val pushMessage = MzPushMessage(intent.getStringExtra("title"), intent.getStringExtra("content"))
        when (intent.action) {
            ACTION_REGISTER -> {
                val pushId = intent.getStringExtra("push_id") ?: ""
                onRegisterStatus(context, RegisterStatus(pushId))
                onRegister(context, pushId)
            }
            "com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK" -> {
                // The "success" extra reaches only onUnRegister; the UnRegisterStatus built here
                // is empty in this stub, unlike the Meizu SDK, whose UnRegisterStatus reports
                // whether unregistering succeeded.
                onUnRegisterStatus(context, UnRegisterStatus())
                onUnRegister(context, intent.getBooleanExtra("success", false))
            }
            "com.meizu.flyme.push.intent.MESSAGE" -> when (intent.getStringExtra("type")) {
                "notification_arrived" -> {
                    onUpdateNotificationBuilder(PushNotificationBuilder())
                    onNotificationArrived(context, pushMessage)
                }
                "notification_clicked" -> onNotificationClicked(context, pushMessage)
                "notification_deleted" -> onNotificationDeleted(context, pushMessage)
                "notify_message_arrived" -> onNotifyMessageArrived(context, message)
                "push_status" -> onPushStatus(context, PushSwitchStatus())
                "sub_tags" -> onSubTagsStatus(context, SubTagsStatus())
                "sub_alias" -> onSubAliasStatus(context, SubAliasStatus())
                else -> when {
                    message == null -> onMessage(context, intent)
                    intent.hasExtra("platform_extra") -> onMessage(context, message, intent.getStringExtra("platform_extra"))
                    else -> onMessage(context, message)
                }
            }
        }
    }

    open fun onMessage(context: Context?, message: String?) {}
    open fun onMessage(context: Context?, message: String?, platformExtra: String?) {}
    open fun onMessage(context: Context?, intent: Intent?) {}
    open fun onUpdateNotificationBuilder(pushNotificationBuilder: PushNotificationBuilder?) {}
    open fun onRegisterStatus(context: Context, registerStatus: RegisterStatus) {}
    open fun onRegister(context: Context, pushId: String) {}
    open fun onUnRegisterStatus(context: Context, unRegisterStatus: UnRegisterStatus) {}
    open fun onPushStatus(context: Context, pushSwitchStatus: PushSwitchStatus) {}
    open fun onSubTagsStatus(context: Context, subTagsStatus: SubTagsStatus) {}
    open fun onSubAliasStatus(context: Context, subAliasStatus: SubAliasStatus) {}
    open fun onUnRegister(context: Context, success: Boolean) {}
    open fun onNotificationArrived(context: Context?, mzPushMessage: MzPushMessage?) {}
    open fun onNotificationClicked(context: Context?, mzPushMessage: MzPushMessage?) {}
    open fun onNotificationDeleted(context: Context?, mzPushMessage: MzPushMessage?) {}
    open fun onNotifyMessageArrived(context: Context?, message: String?) {}

    companion object {
        internal const val ACTION_REGISTER = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK"
    }
}
