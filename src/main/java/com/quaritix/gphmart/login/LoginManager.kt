/*
 * Starts phone login: login keeps a weak reference to the caller's context, which getHostContext
 * returns, and posts to the code or password endpoint. The request is handled by a
 * LoginResponseHandler that reports back to this object. That handler chains the IM login request,
 * whose handler writes the token back through saveToken. The token is cached in memory in front of
 * PrefUtils storage under the key "token".
 */
package com.quaritix.gphmart.login

import android.content.Context
import app.net.http.client.HttpClient
import app.request.RequestCallback
import app.request.RequestHelper
import com.quaritix.gphmart.im.IMLoginManager
import java.lang.ref.WeakReference
import com.loopj.android.http.RequestParams
import com.quaritix.reslib.utils.PrefUtils
import com.quaritix.reslib.utils.ToastHelper
import com.quaritix.reslib.utils.WaitingDialogManager

object LoginManager : RequestCallback {
    /**
     * Weak, so the login screen is not kept alive here; once it is collected, login requests are
     * skipped and toasts receive null.
     */
    private var contextRef: WeakReference<Context>? = null
    private var token: String? = null

    /**
     * Must run before the other request paths, since it sets the context that getHostContext
     * returns.
     */
    fun login(context: Context, phone: String, pwdOrVCode: String, byVCode: Boolean = false, listener: (success: Boolean, msg: String) -> Unit = DefaultMessageListener) {
        contextRef = WeakReference(context)
        // byVCode 为 true 时按验证码登录，否则按密码登录
        if (byVCode) {
            loginByVCode(arrayOf(Pair("phone", phone), Pair("code", pwdOrVCode)), context, listener)
        } else {
            loginByPwd(arrayOf(Pair("phone", phone), Pair("password", pwdOrVCode)), context, listener)
        }
    }

    /**
     *  直接用IM登录，不需要手机号和验证码
     */
    fun loginIm(context: Context, listener: (success: Boolean, msg: String) -> Unit = DefaultMessageCallback) {
        saveToken(context, "")
        IMLoginManager.initIm(context, listener)
    }

    private fun loginByVCode(params: Array<out Pair<String, String>>, context: Context, listener: (success: Boolean, msg: String) -> Unit) {
        val callback: RequestCallback = this
        val url = "/login/codeSign"
        // If the stored reference is already cleared, no dialog is shown and no request is sent.
        val callbackContext = callback.getHostContext()
        if (callbackContext != null) {
            WaitingDialogManager.showWaitingDialog(callbackContext)
            val requestParams = RequestParams()
            for (entry in params)
                requestParams.put(entry.first, entry.second)
            HttpClient.post(RequestHelper.baseUrl + url, requestParams, LoginResponseHandler(callback, url, callbackContext, true, context, listener))
        }
    }

    private fun loginByPwd(params: Array<out Pair<String, String>>, context: Context, listener: (success: Boolean, msg: String) -> Unit) {
        val callback: RequestCallback = this
        val url = "/login/sign"
        val callbackContext = callback.getHostContext()
        if (callbackContext != null) {
            WaitingDialogManager.showWaitingDialog(callbackContext)
            val requestParams = RequestParams()
            for (entry in params)
                requestParams.put(entry.first, entry.second)
            HttpClient.post(RequestHelper.baseUrl + url, requestParams, LoginResponseHandler(callback, url, callbackContext, true, context, listener))
        }
    }

    override fun getHostContext(): Context? = contextRef?.get()

    // 优先返回内存中的 token，否则从本地存储读取
    fun getToken(context: Context?): String {
        // A null context returns an empty string without touching the cache.
        if (context == null) {
            return ""
        }
        if (token != null) {
            return token ?: ""
        }
        // A stored empty value becomes null, so the next call reads storage again instead of
        // caching the empty string.
        token = PrefUtils.getString(context, "token", "").toString()
        if (token.isNullOrEmpty())
            token = null
        return (token ?: "")
    }

    internal fun saveToken(context: Context, token: String?) {
        // Null or empty clears the memory cache but is still written, so loginIm's empty token
        // also reaches storage.
        if (token.isNullOrEmpty())
            this.token = null
        else
            LoginManager.token = token
        PrefUtils.putString(context, "token", token)
    }

    override fun onRequestFailed(url: String, message: String?, code: Int) {
        // 推送安装接口的失败不提示
        if (url == "/installorder/pushIdInstallUser")
            return
        ToastHelper.showToast(contextRef?.get(), message ?: "")
    }

}
