/*
 * Handles the reply to LoginManager's phone login post. Network failures, empty or unparsable
 * bodies, and codes 401, 500 or any other non-zero value each end in a failure or error report to
 * the session callback. On code 0 it dismisses the dialog and sends the returned token with
 * martType 0 to /login/martTypeLogin. It passes itself along, so the next handler can reach
 * appContext and listener.
 */
package com.quaritix.gphmart.login

import android.content.Context
import android.util.Log
import com.quaritix.gphmart.R
import app.net.http.client.HttpClient
import app.request.RequestCallback
import app.request.RequestHelper
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.quaritix.gphmart.model.LoginModel
import com.quaritix.reslib.data.model.ResponseModel
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.RequestParams
import com.quaritix.reslib.utils.NetworkUtils
import com.quaritix.reslib.utils.WaitingDialogManager

/**
 * context supplies message strings and the network check; appContext and listener are only read by
 * ImLoginResponseHandler.
 */
internal class LoginResponseHandler(private val sessionCallback: RequestCallback, private val url: String, private val context: Context, private val showLoading: Boolean, internal val appContext: Context, internal val listener: (success: Boolean, msg: String) -> Unit) : AsyncHttpResponseHandler() {
    /**
     * Uses LoginManager and its current host context; if that context is gone, no dialog appears
     * and nothing is posted.
     */
    private fun imLogin(params: Array<out Pair<String, String>>) {
        val callback = LoginManager
        val url = "/login/martTypeLogin"
        val callbackContext = callback.getHostContext() ?: return
        // Shown again right after onSuccess dismissed it, so the dialog covers the second request
        // too.
        WaitingDialogManager.showWaitingDialog(callbackContext)
        val requestParams = RequestParams()
        for (entry in params) {
            requestParams.put(entry.first, entry.second)
        }
        HttpClient.post(RequestHelper.baseUrl + url, requestParams, ImLoginResponseHandler(callback, url, callbackContext, true, this))
    }

    override fun onFailure(throwable: Throwable, content: String?) {
        super.onFailure(throwable, content)
        if (!NetworkUtils.isNetworkAvailable(context)) {
            RequestHelper.notifyRequestFailed(sessionCallback, url, context.getString(R.string.str_no_network), showLoading)
            return
        }
        RequestHelper.notifyRequestFailed(sessionCallback, url, context.getString(R.string.str_server_no_response), showLoading)
    }

    override fun onSuccess(statusCode: Int, response: String?) {
        super.onSuccess(statusCode, response)
        if (response.isNullOrEmpty()) {
            RequestHelper.notifyRequestFailed(sessionCallback, url, context.getString(R.string.str_data_null), showLoading)
            return
        }
        Log.e(url, "onSuccess: $statusCode")
        RequestHelper.saveJsonAsync(this, url, response)
        // A parse failure yields null, which is handled below as a data error that includes the
        // raw body.
        val baseModel = try { Gson().fromJson(response, ResponseModel::class.java) } catch (e: JsonSyntaxException) { null }
        // Lazy: LoginModel is parsed only when its token is needed on code 0.
        val loginModel by lazy { Gson().fromJson(response, LoginModel::class.java) }
        if (baseModel == null) {
            RequestHelper.notifyRequestFailed(sessionCallback, url, context.getString(R.string.str_data_error) + response, showLoading)
            return
        }
        // 401 reports the failure, then calls onRequestFinished, unless the host context is
        // already gone.
        if (baseModel.code == 401) {
            if (sessionCallback.getHostContext() == null) return
            RequestHelper.notifyRequestFailed(sessionCallback, url, baseModel.msg, showLoading, baseModel.code)
            sessionCallback.onRequestFinished()
            return
        }
        // 500 skips notifyRequestFailed and reports through onRequestError with code -1.
        if (baseModel.code == 500) {
            if (sessionCallback.getHostContext() == null) return
            if (showLoading)
                WaitingDialogManager.dismissWaitingDialog()
            sessionCallback.onRequestError(url, baseModel.msg, -1)
        } else {
            // Any other non-zero code, for example 403, goes to notifyRequestFailed together with
            // that code.
            if (baseModel.code != 0) {
                RequestHelper.notifyRequestFailed(sessionCallback, url, baseModel.msg, showLoading, baseModel.code)
                return
            }
            if (sessionCallback.getHostContext() == null) return
            if (showLoading)
                WaitingDialogManager.dismissWaitingDialog()
            // 登录成功后用返回的 token 再做 IM 登录
            imLogin(arrayOf(Pair("token", loginModel.token), Pair("martType", "0")))
        }
    }
}
