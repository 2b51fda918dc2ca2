/*
 * Delivers the IM logout result to the listener on the UI thread. On success it blanks the saved
 * IM preferences before notifying, and uninitialises TUIKit only after the listener returns.
 */
package com.quaritix.gphmart.im

import android.content.Context
import com.tencent.imsdk.TIMCallBack
import com.tencent.qcloud.tim.uikit.TUIKit
import org.jetbrains.anko.runOnUiThread

class IMLogoutCallback(
    private val context: Context,
    private val listener: (Boolean, String) -> Unit
) :
    TIMCallBack {
    override fun onError(code: Int, desc: String?) {
        context.runOnUiThread {
            listener(false, "logout fail: $code=$desc")
        }
    }

    override fun onSuccess() {
        context.runOnUiThread {
            IMLoginManager.clearPreferences(context)
            listener(true, "登出成功")
            TUIKit.unInit()
        }
    }
}
