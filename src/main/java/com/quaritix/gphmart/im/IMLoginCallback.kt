/*
 * Adapts the TUIKit login result to a (Boolean, String) listener: each outcome wraps the context
 * and listener in MartLoginParams and runs the matching action on the UI thread through Anko's
 * runOnUiThread.
 */
package com.quaritix.gphmart.im

import android.content.Context
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import org.jetbrains.anko.runOnUiThread

class IMLoginCallback(
    private val context: Context,
    private val listener: (Boolean, String) -> Unit,
) :
    IUIKitCallBack {
    override fun onError(module: String?, errCode: Int, errMsg: String?) {
        context.runOnUiThread(MartLoginErrorHandler(MartLoginParams(context, listener), errCode, errMsg ?: ""))
    }

    override fun onSuccess(data: Any?) {
        context.runOnUiThread(LoginSuccessAction(MartLoginParams(context, listener)))
    }
}
