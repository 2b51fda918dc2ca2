/*
 * Handles Xiaomi push callbacks. A notification click opens the IM conversation, and each
 * registration result updates the shared push token and triggers an upload. Pass-through and
 * arrival callbacks only log.
 */
package com.quaritix.gphmart.receiver

import android.content.Context
import android.util.Log
import com.quaritix.gphmart.im.IMLoginManager
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

class XiaomiMsgReceiver : PushMessageReceiver() {
    /**
     * Kept per receiver instance, so it stays null unless a successful register command set it on
     * this same object.
     */
    private var regId: String? = null

    override fun onNotificationMessageClicked(
      context: Context?,
      miPushMessage: MiPushMessage?
    ) {
        Log.d(
            TAG,
            "onNotificationMessageClicked miPushMessage " + miPushMessage!!.toString()
        )

        IMLoginManager.openConversation(context!!)
    }

    override fun onReceivePassThroughMessage(context: Context?, miPushMessage: MiPushMessage?) {
        Log.d(TAG, "onReceivePassThroughMessage is called. ")
    }

    override fun onNotificationMessageArrived(context: Context?, miPushMessage: MiPushMessage?) {
        Log.d(TAG, "onNotificationMessageArrived is called. ")
    }

    override fun onCommandResult(context: Context?, message: MiPushCommandMessage?) {
        super.onCommandResult(context, message)
    }

    override fun onReceiveRegisterResult(
      context: Context?,
      message: MiPushCommandMessage?
    ) {
        Log.d(
            TAG,
            "onReceiveRegisterResult is called. " + message!!.toString()
        )
        val command = message.command
        val arguments = message.commandArguments
        // Takes the first command argument, or null when the list is null or empty.
        val arg1 = if (arguments != null && arguments.size > 0) arguments[0] else null
        Log.d(
            TAG,
            "cmd: " + command + " | arg: " + arg1 + " | result: " + message.resultCode + " | reason: " + message.reason
        )

        // 注册成功时结果码为 0
        if ("register" == command && message.resultCode == 0L) {
            regId = arg1
        }
        Log.d(TAG, "regId: $regId")

        // Runs after every register result, not only successful ones; when regId is still null,
        // uploadPushToken finds the token empty and returns without uploading.
        PushTokenManager.instance
            .pushToken = regId
        PushTokenManager.instance.uploadPushToken()
    }

    companion object {
        private val TAG = XiaomiMsgReceiver::class.java.simpleName
    }
}
