/*
 * Logs the outcome of handing the push token to the IM SDK under PushTokenManager's tag; only the
 * error code is logged, not desc.
 */
package com.quaritix.gphmart.receiver

import android.util.Log
import com.tencent.imsdk.TIMCallBack

internal class OfflinePushCallback : TIMCallBack {

    override fun onError(code: Int, desc: String) {
        Log.d(PushTokenManager.TAG, "setOfflinePushToken err code = $code")
    }

    override fun onSuccess() {
        Log.d(
            PushTokenManager.TAG,
            "setOfflinePushToken success"
        )
    }
}
