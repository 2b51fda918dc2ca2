/*
 * Turns the HTTP response of a request started from LoginVcodeFragment into callbacks. Transport
 * failures and unusable bodies go to RequestHelper.notifyRequestFailed on host, and a parsed body
 * is dispatched on its code. Only code 0 counts as success: it dismisses the waiting dialog when
 * showLoading is set, toasts the server message and asks owner to open nextPage.
 */
package com.quaritix.gphmart.login.password

import android.content.Context
import android.util.Log
import com.quaritix.gphmart.R
import app.request.RequestCallback
import app.request.RequestHelper
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.quaritix.reslib.data.model.ResponseModel
import com.quaritix.reslib.utils.NetworkUtils
import com.quaritix.reslib.utils.WaitingDialogManager
import com.loopj.android.http.AsyncHttpResponseHandler

class LoginResponseHandler2(
    private val host: RequestCallback,
    private val tag: String,
    private val context: Context,
    private val showLoading: Boolean,
    private val owner: LoginVcodeFragment,
    private val nextPage: String
) :
    AsyncHttpResponseHandler() {
    /**
     * The message depends on the network state when the failure arrives: no connection gives
     * str_no_network, anything else gives str_server_no_response.
     */
    override fun onFailure(throwable: Throwable, json: String?) {
        super.onFailure(throwable, json)
        if (!NetworkUtils.isNetworkAvailable(context)) {
            RequestHelper.notifyRequestFailed(host, tag, context.getString(R.string.str_no_network), showLoading)
            return
        }
        RequestHelper.notifyRequestFailed(host, tag, context.getString(R.string.str_server_no_response), showLoading)
    }

    override fun onSuccess(statusCode: Int, json: String?) {
        super.onSuccess(statusCode, json)
        if (json.isNullOrEmpty()) {
            RequestHelper.notifyRequestFailed(host, tag, context.getString(R.string.str_data_null), showLoading)
            return
        }
        // The whole body is logged at error level under the tag, then saved by RequestHelper
        // before parsing.
        Log.e(tag, json)
        RequestHelper.saveJsonAsync(this, tag, json)
        // Malformed JSON yields null here and is reported with the raw body appended to
        // str_data_error.
        val responseModel: ResponseModel? = try { Gson().fromJson(json, ResponseModel::class.java) } catch (e: JsonSyntaxException) { null }
        // Parses the same body a second time, on first read, which only the 0 branch does.
        val loginResult: ResponseModel by lazy { Gson().fromJson(json, ResponseModel::class.java) }
        if (responseModel == null) {
            RequestHelper.notifyRequestFailed(host, tag, "${context.getString(R.string.str_data_error)}$json", showLoading)
            return
        }
        when (responseModel.code) {
            401 -> {
                // With no host context the response is dropped: no callback runs and the waiting
                // dialog is left as it is.
                if (host.getHostContext() == null) {
                    return
                }
                RequestHelper.notifyRequestFailed(host, tag, responseModel.msg, showLoading, responseModel.code)
                host.onRequestFinished()
            }
            500 -> {
                if (host.getHostContext() == null) {
                    return
                }
                if (showLoading) {
                    WaitingDialogManager.dismissWaitingDialog()
                }
                // The error code passed to host is -1, not the 500 from the body.
                host.onRequestError(tag, responseModel.msg, -1)
            }
            0 -> {
                if (host.getHostContext() == null) {
                    return
                }
                if (showLoading) {
                    WaitingDialogManager.dismissWaitingDialog()
                }
                owner.showToast(loginResult.msg)
                owner.openNextPage(nextPage)
            }
            else -> {
                // Any other code, e.g. 403, is reported with that code and without the host
                // context check.
                RequestHelper.notifyRequestFailed(host, tag, responseModel.msg, showLoading, responseModel.code)
            }
        }
    }

}
