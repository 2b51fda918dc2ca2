/*
 * Turns the async HTTP client's success and failure callbacks for a password login into
 * RequestCallback notifications. A transport failure is reported as no-network or no-response,
 * depending on connectivity at that moment. A non-empty body is logged, saved through
 * saveJsonAsync, parsed with Gson into ResponseModel and then dispatched by its code. Only code 0
 * reaches the fragment's loginSuccess, and the waiting dialog is dismissed first when showError is
 * set.
 */
package com.quaritix.gphmart.login.password

import android.content.Context
import android.util.Log
import com.quaritix.gphmart.R
import app.request.RequestCallback
import app.request.RequestHelper.notifyRequestFailed
import app.request.RequestHelper.saveJsonAsync
import app.request.hostContext
import com.quaritix.reslib.data.model.ResponseModel
import com.quaritix.reslib.utils.NetworkUtils
import com.quaritix.reslib.utils.WaitingDialogManager
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.loopj.android.http.AsyncHttpResponseHandler

/**
 * Routes a login HTTP response to the callback by the body's code field. Only code 0 calls
 * loginSuccess.
 */
class LoginResponseHandler(private val callback: RequestCallback,
                           private val tag: String,
                           private val context: Context,
                           private val showError: Boolean,
                           private val loginFragment: LoginPwdFragment)
    : AsyncHttpResponseHandler() {
    override fun onFailure(throwable: Throwable, content: String?) {
        super.onFailure(throwable, content)
        // Connectivity is checked when the failure arrives, so a dropped connection gives the
        // no-network message rather than the server one.
        if (!NetworkUtils.isNetworkConnected(context)) {
            notifyRequestFailed(callback, tag, context.getString(R.string.str_no_network),
                    showError)
        } else {
            notifyRequestFailed(callback, tag, context.getString(R.string.str_server_no_response),
                    showError)
        }
    }

    override fun onSuccess(statusCode: Int, content: String?) {
        super.onSuccess(statusCode, content)
        if (content == null || content.isEmpty()) {
            notifyRequestFailed(callback, tag, context.getString(R.string.str_data_null),
                    showError)
            return
        }
        Log.e(tag, content)
        saveJsonAsync(this, tag, content)
        val model: ResponseModel? =
                try { Gson().fromJson(content, ResponseModel::class.java) } catch (e: JsonSyntaxException) { null }
        // When Gson yields null or cannot read the body, for example the literal body "null" or an
        // error page, the raw text is added to the message.
        if (model == null) {
            val error = String.format("%s%s", context.getString(R.string.str_data_error), content)
            notifyRequestFailed(callback, tag, error, showError)
            return
        }
        // Codes 401, 500 and 0 return silently when the callback's hostContext is null; any other
        // nonzero code is reported regardless.
        if (model.code == 401) {
            if (callback.hostContext == null) return
            notifyRequestFailed(callback, tag, model.msg, showError, model.code)
            // 401 also calls onRequestFinished after the failure notice.
            callback.onRequestFinished()
        } else if (model.code == 500) {
            if (callback.hostContext == null) return
            if (showError) WaitingDialogManager.dismissWaitingDialog()
            callback.onRequestError(tag, model.msg, -1)
        } else if (model.code != 0) {
            notifyRequestFailed(callback, tag, model.msg, showError, model.code)
        } else {
            if (callback.hostContext == null) return
            if (showError) WaitingDialogManager.dismissWaitingDialog()
            loginFragment.loginSuccess()
        }
    }
}
