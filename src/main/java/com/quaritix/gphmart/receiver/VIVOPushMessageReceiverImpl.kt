package com.quaritix.gphmart.receiver

import android.content.Context
import android.util.Log
import com.quaritix.gphmart.im.IMLoginManager
import com.vivo.push.e.c_2
import com.vivo.push.sdk.OpenClientPushMessageReceiver

class VIVOPushMessageReceiverImpl : OpenClientPushMessageReceiver() {
    /**
     * Stores regId as the shared token and uploads it. The upload is skipped while no IM user is
     * logged in.
     */
    override fun a(context: Context, regId: String) {
        Log.i(TAG, "onReceiveRegId = $regId")
        PushTokenManager.instance
            .pushToken = regId
        PushTokenManager.instance.uploadPushToken()
    }

    override fun b(context: Context, upsNotificationMessage: c_2) {
        Log.i(TAG, "onNotificationMessageClicked upsNotificationMessage $upsNotificationMessage")
        // The click is handled only through the context.
        IMLoginManager.handleNotificationClick(context)
    }

    companion object {
        private val TAG = VIVOPushMessageReceiverImpl::class.java.simpleName
    }
}
