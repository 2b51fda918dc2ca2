/*
 * Handles the HTTP response of an order-detail request. Transport failures and empty or
 * unparseable bodies are reported as failures. Otherwise the body's code picks the path, and only
 * a code of 0 parses the body into an OrderModel, hands it to the activity and then calls
 * onLoadSuccess. showLoading is passed to every failure report and decides whether the waiting
 * dialog is dismissed on the 500 and success paths.
 */
package com.quaritix.gphmart.main.home.detail

import android.content.Context
import android.util.Log
import com.quaritix.gphmart.R
import com.quaritix.gphmart.model.OrderModel
import com.quaritix.reslib.data.model.ResponseModel
import com.quaritix.reslib.utils.NetworkUtils
import com.quaritix.reslib.utils.WaitingDialogManager
import com.loopj.android.http.AsyncHttpResponseHandler
import app.request.RequestCallback
import app.request.RequestHelper
import app.request.hostContext
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class OrderDetailResponseHandler(
    private val controller: RequestCallback,
    private val tag: String,
    private val context: Context,
    private val showLoading: Boolean,
    private val activity: BillDetailActivity
) : AsyncHttpResponseHandler() {
    /**
     * Only the network state decides the message: no connection gives the no-network text,
     * otherwise the server-no-response text. The throwable itself is not inspected.
     */
    override fun onFailure(throwable: Throwable, content: String?) {
        super.onFailure(throwable, content)
        // 网络连接失败时更新UI
        val hasNet = NetworkUtils.hasNetWork(context)
        if (!hasNet) { // 没有网络连接
            RequestHelper.notifyRequestFailed(
                controller, tag, context.getString(R.string.str_no_network),
                showLoading
            )
            return
        }

        // 网络连接成功，服务器无响应
        RequestHelper.notifyRequestFailed(
            controller, tag, context.getString(R.string.str_server_no_response),
            showLoading
        )
    }

    override fun onSuccess(statusCode: Int, content: String?) {
        super.onSuccess(statusCode, content)
        // 返回的数据为空
        if (content.isNullOrEmpty()) {
            RequestHelper.notifyRequestFailed(
                controller, tag, context.getString(R.string.str_data_null),
                showLoading
            )
            return
        }
        // 打印返回数据
        Log.e(tag, content)
        // The raw body is saved before any parsing, so bodies that later fail to parse are stored
        // as well.
        RequestHelper.saveJsonAsync(this, tag, content)
        // 尝试把ResponseJSON解析为基本Model
        val baseModel = try { Gson().fromJson(content, ResponseModel::class.java) } catch (e: JsonSyntaxException) { null }
        // This is lazy, so the full OrderModel is parsed only on the success branch that uses it.
        val model by lazy { Gson().fromJson(content, OrderModel::class.java) }

        if (baseModel == null) {
            // Model为空时
            RequestHelper.notifyRequestFailed(
                controller, tag, context.getString(R.string.str_data_error) + content,
                showLoading
            )
            return
        }

        // 执行自定义操作
        when (baseModel.code) {
            // 401 and 500 are handled before the generic check below and both return, so they
            // never reach the plain non-zero report. For example, 500 ends in onRequestError(tag,
            // msg, -1), while 403 gets notifyRequestFailed with 403.
            401 -> {
                // 未授权或授权登录过期...
                if (controller.hostContext == null) {
                    // 在异步线程和更新UI时应检查Context是否存在
                    return
                }
                // Unlike the other failure paths, 401 also calls onRequestFinished after
                // reporting.
                RequestHelper.notifyRequestFailed(
                    controller, tag, baseModel.msg, showLoading,
                    baseModel.code
                )
                // 通知请求结束
                controller.onRequestFinished()
                return
            }
            500 -> {
                // 服务器或客户端内部错误...
                if (controller.hostContext == null) {
                    // 在异步线程和更新UI时应检查Context是否存在
                    return
                }
                if (showLoading)
                    WaitingDialogManager.dismissWaitingDialog()
                controller.onRequestError(tag, baseModel.msg, -1)
                return
            }
        }

        // 成功解析Model，通知操作成功
        when {
            // Non-zero codes are reported without the hostContext check that the 401, 500 and
            // success paths make.
            baseModel.code != 0 -> RequestHelper.notifyRequestFailed(
                controller, tag, baseModel.msg,
                showLoading, baseModel.code
            )
            controller.hostContext == null -> {
                // 在异步线程和更新UI时应检查Context是否存在
                return
            }
            else -> {
                if (showLoading)
                    WaitingDialogManager.dismissWaitingDialog()
                BillDetailActivity.setOrder(activity, model)
                activity.onLoadSuccess()
            }
        }
    }
}
