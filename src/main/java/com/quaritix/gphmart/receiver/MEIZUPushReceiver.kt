/*
 * Receives Meizu push SDK callbacks and turns two of them into app actions. A registration status
 * hands its push id to the PushTokenManager singleton, which then tries to upload it to the
 * Tencent IM SDK. A notification click opens the IM conversation through IMLoginManager. Every
 * other callback only logs, defers to the superclass or is empty. The receiver keeps no state of
 * its own; the token lives in PushTokenManager.
 */
package com.quaritix.gphmart.receiver

import android.content.Context
import android.content.Intent
import android.util.Log
import com.quaritix.gphmart.im.IMLoginManager
import com.meizu.cloud.pushsdk.MzPushMessageReceiver
import com.meizu.cloud.pushsdk.handler.MzPushMessage
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus

class MEIZUPushReceiver : MzPushMessageReceiver() {
    override fun onMessage(context: Context?, msg: String?) {
        // msg must be non-null; the !! throws for a null message before anything is logged.
        Log.i(TAG, "onMessage method1 msg = " + msg!!)
    }

    override fun onMessage(context: Context?, msg: String?, platformExtra: String?) {
        Log.i(TAG, "onMessage method2 msg = $msg, platformExtra = $platformExtra")
    }

    override fun onMessage(context: Context?, intent: Intent?) {
        // Both the intent and its extras must be non-null; the Bundle's toString output is only
        // logged.
        val string = intent!!.extras!!.toString()
        Log.i(TAG, "flyme3 onMessage = $string")
    }

    override fun onUpdateNotificationBuilder(pushNotificationBuilder: PushNotificationBuilder?) {
        super.onUpdateNotificationBuilder(pushNotificationBuilder)
    }

    override fun onRegisterStatus(context: Context, registerStatus: RegisterStatus) {
        Log.i(TAG, "onRegisterStatus token = " + registerStatus.pushId)
        // The token is set before the upload because uploadPushToken reads instance.pushToken;
        // reversing the two lines would send the previous value or skip it as empty.
        PushTokenManager.instance
            .pushToken = registerStatus.pushId
        PushTokenManager.instance.uploadPushToken()
    }

    /**
     * Registration is handled in onRegisterStatus instead, so this override and the empty ones
     * below ignore their callbacks.
     */
    override fun onRegister(context: Context, s: String) {

    }

    override fun onUnRegisterStatus(context: Context, unRegisterStatus: UnRegisterStatus) {

    }

    override fun onPushStatus(context: Context, pushSwitchStatus: PushSwitchStatus) {

    }

    override fun onSubTagsStatus(context: Context, subTagsStatus: SubTagsStatus) {

    }

    override fun onSubAliasStatus(context: Context, subAliasStatus: SubAliasStatus) {

    }

    override fun onUnRegister(context: Context, b: Boolean) {

    }

    override fun onNotificationArrived(context: Context?, mzPushMessage: MzPushMessage?) {
        super.onNotificationArrived(context, mzPushMessage)
    }

    override fun onNotificationClicked(context: Context?, mzPushMessage: MzPushMessage?) {
        // Requires a non-null message and context. Only the context reaches
        // openConversation, so the message contents do not change what the click does.
        Log.i(TAG, "onNotificationClicked mzPushMessage " + mzPushMessage!!.toString())

        IMLoginManager.openConversation(context!!)
    }

    override fun onNotificationDeleted(context: Context?, mzPushMessage: MzPushMessage?) {
        super.onNotificationDeleted(context, mzPushMessage)

    }

    override fun onNotifyMessageArrived(context: Context?, s: String?) {
        super.onNotifyMessageArrived(context, s)
    }

    companion object {
        private val TAG = MEIZUPushReceiver::class.java.simpleName
    }
}
