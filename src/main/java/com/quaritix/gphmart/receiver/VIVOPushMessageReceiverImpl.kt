/*
 * Bridges vivo push callbacks into the app: a new registration id becomes the shared push token
 * and is uploaded at once, and a notification click opens the IM conversation.
 */
package com.quaritix.gphmart.receiver

import android.content.Context
import android.util.Log
import com.quaritix.gphmart.im.IMLoginManager
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver

class VIVOPushMessageReceiverImpl : OpenClientPushMessageReceiver() {
    override fun onReceiveRegId(context: Context, regId: String) {
        Log.i(TAG, "onReceiveRegId = $regId")
        // Set before the upload because uploadPushToken reads the token from the singleton.
        PushTokenManager.instance
            .pushToken = regId
        PushTokenManager.instance.uploadPushToken()
    }

    override fun onNotificationMessageClicked(context: Context, upsNotificationMessage: UPSNotificationMessage) {
        Log.i(TAG, "onNotificationMessageClicked upsNotificationMessage $upsNotificationMessage")
        IMLoginManager.openConversation(context)
    }

    companion object {
        private val TAG = VIVOPushMessageReceiverImpl::class.java.simpleName
    }
}
