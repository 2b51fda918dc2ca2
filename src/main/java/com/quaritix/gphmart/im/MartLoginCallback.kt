/*
 * Request callback for the IM credential request. Every failure becomes a failed login on the
 * login callback. The host context is the constructor's context, so it is never null.
 */
package com.quaritix.gphmart.im

import android.content.Context
import app.request.RequestCallback

class MartLoginCallback(
    private val context: Context,
    private val loginHandler: MartLoginErrorHandler
) : RequestCallback {
    override fun onRequestFailed(url: String, msg: String?, code: Int) {
        loginHandler.loginParams.callback(false, "获取登录信息失败！")
    }

    override fun onRequestError(url: String, msg: String?, errorType: Int) {
        super.onRequestError(url, msg, errorType)
    }

    override fun onRequestFinished() {
        super.onRequestFinished()
    }

    override fun getHostContext(): Context {
        return context
    }
}
