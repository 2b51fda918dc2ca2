/*
 * Handles the reply to the second login request, which LoginResponseHandler posts with the login
 * token to /login/martTypeLogin using LoginManager as the session callback. Failures, empty or
 * unparsable bodies and non-zero codes are reported to that callback. Code 0 stores the user info
 * and token under the first handler's appContext, starts IM login, and calls that handler's
 * listener.
 */
package com.quaritix.gphmart.login

import android.content.Context
import android.util.Log
import com.quaritix.gphmart.R
import app.request.RequestCallback
import app.request.RequestHelper
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.quaritix.gphmart.im.IMLoginManager
import com.quaritix.gphmart.model.IMUserModel
import com.quaritix.reslib.data.model.ResponseModel
import com.loopj.android.http.AsyncHttpResponseHandler
import com.quaritix.reslib.utils.NetworkUtils
import com.quaritix.reslib.utils.WaitingDialogManager

internal class ImLoginResponseHandler(private val sessionCallback: RequestCallback, private val url: String, private val context: Context, private val showLoading: Boolean, internal val loginHandler: LoginResponseHandler) : AsyncHttpResponseHandler() {
    override fun onFailure(throwable: Throwable, content: String?) {
        super.onFailure(throwable, content)
        // With no connection the message is str_no_network; otherwise the server is treated as not
        // responding.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            RequestHelper.notifyRequestFailed(sessionCallback, url, context.getString(R.string.str_no_network), showLoading)
            return
        }
        RequestHelper.notifyRequestFailed(sessionCallback, url, context.getString(R.string.str_server_no_response), showLoading)
    }

    override fun onSuccess(statusCode: Int, response: String?) {
        super.onSuccess(statusCode, response)
        // An empty body counts as a failure even with an HTTP success status.
        if (response.isNullOrEmpty()) {
            RequestHelper.notifyRequestFailed(sessionCallback, url, context.getString(R.string.str_data_null), showLoading)
            return
        }
        Log.e(url, "onSuccess: $statusCode")
        RequestHelper.saveJsonAsync(this, url, response)
        // Malformed JSON gives null rather than an exception, so it reaches the str_data_error
        // branch, which appends the raw body to the message.
        val baseModel = try { Gson().fromJson(response, ResponseModel::class.java) } catch (e: JsonSyntaxException) { null }
        // Lazy, so the IMUserModel parse runs only on the code-0 path.
        val imUserModel by lazy { Gson().fromJson(response, IMUserModel::class.java) }
        if (baseModel == null) {
            RequestHelper.notifyRequestFailed(sessionCallback, url, context.getString(R.string.str_data_error) + response, showLoading)
            return
        }
        // After the failure notice, 401 also calls onRequestFinished; nothing is reported once the
        // host context is gone.
        if (baseModel.code == 401) {
            if (sessionCallback.getHostContext() == null) return
            RequestHelper.notifyRequestFailed(sessionCallback, url, baseModel.msg, showLoading, baseModel.code)
            sessionCallback.onRequestFinished()
            return
        }
        // Code 500 goes to onRequestError with code -1 instead of notifyRequestFailed.
        if (baseModel.code == 500) {
            if (sessionCallback.getHostContext() == null) return
            if (showLoading)
                WaitingDialogManager.dismissWaitingDialog()
            sessionCallback.onRequestError(url, baseModel.msg, -1)
        } else {
            if (baseModel.code != 0) {
                RequestHelper.notifyRequestFailed(sessionCallback, url, baseModel.msg, showLoading, baseModel.code)
                return
            }
            if (sessionCallback.getHostContext() == null) return
            if (showLoading)
                WaitingDialogManager.dismissWaitingDialog()
            val savedContext = loginHandler.appContext
            IMLoginManager.saveUserInfo(savedContext, imUserModel)
            LoginManager.saveToken(savedContext, imUserModel.token)
            // Missing IM data or fields fall back to empty strings, so loginIm is still called.
            var userID = ""
            var userSig = ""
            val imData = imUserModel.martIMData
            if (imData != null) {
                userID = imData.martUserID ?: ""
                userSig = imData.martUserSig ?: ""
            }
            IMLoginManager.loginIm(savedContext, userID, userSig, MartLoginResultAction(this))
            // The listener gets true as soon as IM login starts, without waiting for
            // MartLoginResultAction.
            loginHandler.listener(true, imUserModel.msg)
        }
    }
}
