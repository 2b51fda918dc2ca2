/*
 * Handles the HTTP response of the order-list request for BillListFragment. On failure,
 * RequestHelper.notifyRequestFailed gets a message chosen by the network state. On success, the
 * body is logged and saved through RequestHelper.saveJsonAsync, then parsed as a generic
 * ResponseModel to read its code. Codes 401 and 500 and any other non-zero code each take their
 * own error path. Only code 0 parses the body again as OrderListModel, stores it on the fragment
 * and calls finishLoading.
 */
package com.quaritix.gphmart.main.bill.list

import android.content.Context
import android.util.Log
import app.request.RequestCallback
import app.request.RequestHelper
import app.request.hostContext
import com.quaritix.gphmart.R
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.quaritix.gphmart.model.OrderListModel
import com.quaritix.reslib.data.model.ResponseModel
import com.quaritix.reslib.utils.NetworkUtils
import com.quaritix.reslib.utils.WaitingDialogManager
import com.loopj.android.http.AsyncHttpResponseHandler

class OrderListResponseHandler(
    private val callback: RequestCallback,
    private val tag: String,
    private val context: Context,
    private val showLoading: Boolean, private val fragment: BillListFragment
) : AsyncHttpResponseHandler() {

    override fun onFailure(error: Throwable, content: String?) {
        super.onFailure(error, content)

        // The failure message depends only on current connectivity. No network gives
        // str_no_network; a connected device is told the server did not respond.
        if (!NetworkUtils.isNetworkConnected(
                context
            )
        ) {
            RequestHelper.notifyRequestFailed(
                callback,
                tag,
                context.getString(R.string.str_no_network),
                showLoading
            )
        } else {
            RequestHelper.notifyRequestFailed(
                callback,
                tag,
                context.getString(R.string.str_server_no_response),
                showLoading
            )
        }
    }

    override fun onSuccess(
        statusCode: Int,
        content: String?
    ) {
        super.onSuccess(statusCode, content)

        // A null body and an empty body both count as failures and are never parsed.
        if (content.isNullOrEmpty()) {
            RequestHelper.notifyRequestFailed(
                callback,
                tag,
                context.getString(R.string.str_data_null),
                showLoading
            )
            return
        }

        Log.e(tag, content)
        RequestHelper.saveJsonAsync(this, tag, content)

        // Only malformed JSON turns into null here. listModel is lazy, so the second parse into
        // OrderListModel runs only if the success branch reads it.
        val responseModel = try { Gson().fromJson(content, ResponseModel::class.java) } catch (e: JsonSyntaxException) { null }
        val listModel by lazy { Gson().fromJson(content, OrderListModel::class.java) }
        if (responseModel == null) {
            RequestHelper.notifyRequestFailed(
                callback, tag,
                context.getString(R.string.str_data_error) + content,
                showLoading
            )
            return
        }

        // 服务器数据返回错误
        if (responseModel.code == 401) {
            // For 401, nothing is reported when the callback's host context is gone. Otherwise the
            // callback gets the message and the code, and onRequestFinished is called after that.
            if (callback.hostContext == null) return
            RequestHelper.notifyRequestFailed(
                callback,
                tag,
                responseModel.msg,
                showLoading,
                responseModel.code
            )
            callback.onRequestFinished()
            return
        } else if (responseModel.code == 500) {
            if (callback.hostContext == null) return
            if (showLoading) WaitingDialogManager.dismissWaitingDialog()
            // For 500, the callback gets the server message with a fixed code of -1, not 500. The
            // waiting dialog is closed directly here rather than through notifyRequestFailed.
            callback.onRequestError(
                tag,
                responseModel.msg,
                -1
            )
            return
        } else if (responseModel.code != 0) {
            // Any other non-zero code, for example 403, is passed on with its own value. This
            // branch does not check hostContext first.
            RequestHelper.notifyRequestFailed(
                callback, tag,
                responseModel.msg, showLoading, responseModel.code
            )
            return
        }

        // 请求成功
        if (callback.hostContext == null) return
        if (showLoading) WaitingDialogManager.dismissWaitingDialog()
        // orderList is assigned before finishLoading, so the parsed list is in place when the
        // fragment finishes loading.
        fragment.orderList = listModel
        fragment.finishLoading()
    }

}
