/*
 * Handles the HTTP response for the express company list requested by SendActivity and, on
 * success, opens a picker dialog on that activity. Every kind of failure becomes a message passed
 * to the callback through RequestHelper, with the text chosen by network state or by the server
 * code. The body is parsed twice: first as a generic ResponseModel to read code and msg, then,
 * only when code is 0, as a LogisticsModel whose data fills the dialog. The dialog is stored on
 * the activity so that LogisticsPickListener can dismiss it after a pick.
 */
package com.quaritix.gphmart.main.home.send

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.quaritix.gphmart.R
import app.request.RequestCallback
import app.request.RequestHelper
import app.request.hostContext
import com.quaritix.gphmart.f.LogisticsDialog
import com.quaritix.gphmart.model.LogisticsModel
import com.quaritix.reslib.data.model.ResponseModel
import com.quaritix.reslib.utils.NetworkUtils
import com.quaritix.reslib.utils.WaitingDialogManager
import com.loopj.android.http.AsyncHttpResponseHandler

/**
 * 物流公司列表请求的回调
 */
class ExpressCompaniesResponseHandler(
    val deliveryCallback: RequestCallback,
    val requestPath: String,
    val context: Context,
    val showLoading: Boolean,
    val activity: SendActivity
) : AsyncHttpResponseHandler() {

    override fun onFailure(error: Throwable, content: String?) {
        super.onFailure(error, content)
        // A failed request is reported as no network when the device is offline and as no server
        // response otherwise; both cases go to the same callback with the same showLoading flag.
        if (!NetworkUtils.LoginChecker.isNetworkAvailable(context)) {
            RequestHelper.notifyRequestFailed(
                deliveryCallback,
                requestPath,
                context.getString(R.string.str_no_network),
                showLoading
            )
        } else {
            RequestHelper.notifyRequestFailed(
                deliveryCallback,
                requestPath,
                context.getString(R.string.str_server_no_response),
                showLoading
            )
        }
    }

    override fun onSuccess(statusCode: Int, content: String?) {
        super.onSuccess(statusCode, content)
        // 判断服务器是否返回数据
        if (content == null || content.isEmpty()) {
            RequestHelper.notifyRequestFailed(
                deliveryCallback,
                requestPath,
                context.getString(R.string.str_data_null),
                showLoading
            )
        } else {
            Log.e(requestPath, content)
            RequestHelper.saveJsonAsync(this, requestPath, content)
            // Malformed JSON yields null instead of throwing, which leads to the parse-error
            // branch below, where the raw body is appended to the message.
            val responseModel = try { Gson().fromJson(content, ResponseModel::class.java) } catch (e: JsonSyntaxException) { null }
            // Parsed lazily, so the LogisticsModel is built only in the code 0 branch, where data
            // is read.
            val logisticsModel by lazy { Gson().fromJson(content, LogisticsModel::class.java) }
            if (responseModel == null) {
                // 数据解析错误
                RequestHelper.notifyRequestFailed(
                    deliveryCallback,
                    requestPath,
                    context.getString(R.string.str_data_error) + content,
                    showLoading
                )
            } else if (responseModel.code == 401) {
                // token失效
                val callbackContext = deliveryCallback.hostContext //如果context是null说明界面已经销毁，要提前结束回调。
                    ?: return
                // For code 401 the callback gets the server message plus the code, and then
                // onRequestFinished is called; if the host is already gone, nothing is reported.
                RequestHelper.notifyRequestFailed(
                    deliveryCallback,
                    requestPath,
                    responseModel.msg, // 失败提示消息
                    showLoading, // 是否显示等待对话框
                    responseModel.code
                )
                deliveryCallback.onRequestFinished()
            } else if (responseModel.code == 500) {
                // 请求失败
                val callbackContext = deliveryCallback.hostContext //如果context是null说明界面已经销毁，要提前结束回调。
                    ?: return
                // Code 500 dismisses the waiting dialog here and reports through onRequestError
                // with -1 instead of the server code.
                if (showLoading) {
                    WaitingDialogManager.dismissWaitingDialog()
                }
                deliveryCallback.onRequestError(
                    requestPath,
                    responseModel.msg,
                    -1
                )
            } else if (responseModel.code != 0) {
                // 其它原因失败
                RequestHelper.notifyRequestFailed(
                    deliveryCallback,
                    requestPath,
                    responseModel.msg,
                    showLoading,
                    responseModel.code
                )
            } else {
                // 请求成功
                val callbackContext = deliveryCallback.hostContext //如果context是null说明界面已经销毁，要提前结束回调。
                    ?: return
                // On success the waiting dialog is dismissed before the picker appears; if data is
                // null, the waiting dialog is gone but no picker is shown.
                if (showLoading) {
                    WaitingDialogManager.dismissWaitingDialog()
                }
                val data = logisticsModel.data
                if (data != null) {
                    // 生成物流公司列表弹窗
                    val logisticsDialogBuilder = LogisticsDialog.LogisticsBuilder(activity)
                    logisticsDialogBuilder.setLogistics(data.toList())
                    logisticsDialogBuilder.setItemClickListener(
                        LogisticsPickListener(data, this)
                    )
                    // Kept on the activity so the pick listener can close it; each successful
                    // fetch replaces the previous reference.
                    activity.logisticsDialog = logisticsDialogBuilder.build()
                    activity.logisticsDialog?.show()
                }
            }
        }
    }
}
