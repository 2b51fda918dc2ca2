/*
 * Handles the HTTP reply that carries a mart's info and opens a chat with that mart. A failed
 * request, an empty body, unparseable JSON and a non-zero code each end the request through
 * RequestHelper or the callback. Only code 0 parses the full MartInfoModel and hands it to
 * IMChatActivity.startChatWithMart.
 */
package com.quaritix.gphmart.im

import android.content.Context
import android.util.Log
import com.quaritix.gphmart.R
import app.request.RequestCallback
import app.request.RequestHelper
import com.quaritix.gphmart.model.MartInfoModel
import com.quaritix.reslib.data.model.ResponseModel
import com.quaritix.reslib.utils.NetworkUtils
import com.quaritix.reslib.utils.WaitingDialogManager
import com.loopj.android.http.AsyncHttpResponseHandler
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class MartInfoResponseHandler(
    private val callback: RequestCallback,
    private val url: String,
    private val context: Context,
    private val showLoading: Boolean,
    private val activity: IMChatActivity
) : AsyncHttpResponseHandler() {

    override fun onFailure(exception: Throwable, content: String?) {
        super.onFailure(exception, content)
        // Connectivity is checked when the failure arrives, so the message reflects the network at
        // that moment.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            RequestHelper.notifyRequestFailed(callback, url, context.getString(R.string.str_no_network), showLoading)
        } else {
            RequestHelper.notifyRequestFailed(callback, url, context.getString(R.string.str_server_no_response), showLoading)
        }
    }

    override fun onSuccess(statusCode: Int, content: String?) {
        super.onSuccess(statusCode, content)
        if (content.isNullOrEmpty()) {
            RequestHelper.notifyRequestFailed(callback, url, context.getString(R.string.str_data_null), showLoading)
            return
        }
        Log.e(url, content)

        // The raw body goes to saveJsonAsync before any parsing, so this step runs even when
        // parsing later fails.
        RequestHelper.saveJsonAsync(this, url, content)

        // Malformed JSON yields null here, and the check below then reports the body with the
        // data-error message.
        val simpleModel: ResponseModel? = try { Gson().fromJson(content, ResponseModel::class.java) } catch (e: JsonSyntaxException) { null }
        // Lazy, so the MartInfoModel is parsed only when the code-0 branch reads it.
        val model by lazy { Gson().fromJson(content, MartInfoModel::class.java) }
        if (simpleModel == null) {
            RequestHelper.notifyRequestFailed(callback, url, context.getString(R.string.str_data_error) + content, showLoading)
            return
        }
        // Example: 401 reports failure and then finishes; 500 dismisses any waiting dialog and
        // reports an error of type -1; 3 reports failure with code 3. Branches that check
        // getHostContext stop silently when it is null.
        if (simpleModel.code == 401) {
            if (callback.getHostContext() == null) return
            RequestHelper.notifyRequestFailed(callback, url, simpleModel.msg, showLoading, simpleModel.code)
            callback.onRequestFinished()
        } else if (simpleModel.code == 500) {
            if (callback.getHostContext() == null) return
            if (showLoading) {
                WaitingDialogManager.dismissWaitingDialog()
            }
            callback.onRequestError(url, simpleModel.msg, -1)
        } else if (simpleModel.code != 0) {
            RequestHelper.notifyRequestFailed(callback, url, simpleModel.msg, showLoading, simpleModel.code)
        } else {
            if (callback.getHostContext() == null) return
            if (showLoading) {
                WaitingDialogManager.dismissWaitingDialog()
            }
            // The captured chat activity starts the chat with the parsed mart info.
            IMChatActivity.startChatWithMart(activity, model)
        }
    }
}
