/*
 * Turns the HTTP result of a send request into callbacks on the listener and actions on the send
 * screen. Transport failures, empty bodies and bodies that cannot be parsed become
 * notifyRequestFailed calls with a string-resource message. Parsed bodies are routed by
 * ResponseModel.code. On code 0 the message is shown on the activity and the activity goes back,
 * while 500, 401 and other codes are reported to the listener.
 */
package com.quaritix.gphmart.main.home.send

import android.content.Context
import android.util.Log
import com.quaritix.gphmart.R
import app.request.RequestCallback
import app.request.RequestHelper
import app.request.hostContext
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.quaritix.reslib.data.model.ResponseModel
import com.quaritix.reslib.utils.NetworkUtils
import com.quaritix.reslib.utils.WaitingDialogManager
import com.loopj.android.http.AsyncHttpResponseHandler

class SendResponseHandler(
        private val listener: RequestCallback,
        private val tag: String,
        private val context: Context,
        private val showLoading: Boolean,
        private val activity: SendActivity
) : AsyncHttpResponseHandler() {
    override fun onFailure(error: Throwable, content: String?) {
        super.onFailure(error, content)
        // The message depends on connectivity when the failure happens: with no network it is
        // str_no_network, and otherwise the server is treated as unresponsive.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            RequestHelper.notifyRequestFailed(listener, tag, context.getString(R.string.str_no_network), showLoading)
        } else {
            RequestHelper.notifyRequestFailed(listener, tag, context.getString(R.string.str_server_no_response), showLoading)
        }
    }

    override fun onSuccess(statusCode: Int, content: String?) {
        super.onSuccess(statusCode, content)
        if (content == null || content.isEmpty()) {
            RequestHelper.notifyRequestFailed(listener, tag, context.getString(R.string.str_data_null), showLoading)
            return
        }
        Log.e(tag, content)
        // The body is saved before parsing, so bodies that then fail to parse are saved too.
        RequestHelper.saveJsonAsync(this, tag, content)
        // A JsonSyntaxException and a body that parses to null, such as the literal null, both end
        // here, with the raw body appended to the data-error message.
        val model = try { Gson().fromJson(content, ResponseModel::class.java) } catch (e: JsonSyntaxException) { null } ?: run {
            RequestHelper.notifyRequestFailed(listener, tag, context.getString(R.string.str_data_error) + content, showLoading)
            return
        }
        // 0: success, 500: server error, 401: request rejected
        when (model.code) {
            0 -> {
                // If hostContext is null, the response is dropped with no dialog dismissal and no
                // callback. The same guard opens the 500 and 401 branches, but not the else
                // branch.
                listener.hostContext ?: return
                if (showLoading) WaitingDialogManager.dismissWaitingDialog()
                // The message is shown before going back, so it is raised while the send screen is
                // still active.
                activity.showRationaleMessage(model.msg)
                activity.onBackPressed()
            }
            500 -> {
                listener.hostContext ?: return
                if (showLoading) WaitingDialogManager.dismissWaitingDialog()
                // The error is reported with -1, not with the server's 500.
                listener.onRequestError(tag, model.msg, -1)
            }
            401 -> {
                listener.hostContext ?: return
                RequestHelper.notifyRequestFailed(listener, tag, model.msg, showLoading, model.code)
                listener.onRequestFinished()
            }
            else -> RequestHelper.notifyRequestFailed(listener, tag, model.msg, showLoading, model.code)
        }
    }
}
