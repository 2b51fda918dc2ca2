/*
 * Handles the first mart login response and chains the second request. The body is parsed as
 * ResponseModel and dispatched on its code, and errors reach the RequestCallback presenter through
 * RequestHelper. On code 0 the token from LoginModel is posted with martType 0. An ImLoginHandler
 * receives this instance so it can use appContext and listener once the IM data arrives, so
 * listener is called from that handler, not from here.
 */
package com.quaritix.gphmart.login

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import app.net.http.client.HttpClient
import app.request.RequestCallback
import app.request.RequestHelper
import com.quaritix.gphmart.R
import com.quaritix.gphmart.model.LoginModel
import com.quaritix.reslib.data.model.ResponseModel
import com.quaritix.reslib.utils.NetworkUtils
import com.quaritix.reslib.utils.WaitingDialogManager
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.RequestParams

// 处理登录响应，成功后请求 /login/martTypeLogin 获取 IM 账号信息
class MartTypeLoginHandler(
    private val presenter: RequestCallback,
    private val tag: String,
    private val context: Context,
    private val showLoading: Boolean,
    val appContext: Context,
    val listener: (Boolean, String) -> Unit,
) : AsyncHttpResponseHandler() {

    /**
     * Connectivity is checked at failure time to choose between the no-network and no-response
     * messages, both sent with code 0.
     */
    override fun onFailure(error: Throwable, content: String?) {
        super.onFailure(error, content)
        if (!NetworkUtils.LoginChecker.isConnected(context)) {
            RequestHelper.notifyRequestFailed(
                presenter,
                tag,
                context.getString(R.string.str_no_network),
                showLoading,
                0
            )
        } else {
            RequestHelper.notifyRequestFailed(
                presenter,
                tag,
                context.getString(R.string.str_server_no_response),
                showLoading,
                0
            )
        }
    }

    override fun onSuccess(statusCode: Int, content: String?) {
        super.onSuccess(statusCode, content)
        if (content == null || content.isEmpty()) {
            RequestHelper.notifyRequestFailed(
                presenter, tag,
                context.getString(R.string.str_data_null), showLoading, 0
            )
            return
        }
        Log.e(tag, "response length: ${content.length}")
        RequestHelper.saveJsonAsync(this, tag, content)
        val gson = Gson()
        // JSON that fails to parse becomes null and is reported as a data error with the raw body
        // appended.
        val baseModel = try { gson.fromJson(content, ResponseModel::class.java) } catch (e: JsonSyntaxException) { null }
        // Lazy, so LoginModel is parsed only when code 0 needs its token.
        val resultModel by lazy { gson.fromJson(content, LoginModel::class.java) }
        if (baseModel == null) {
            RequestHelper.notifyRequestFailed(
                presenter, tag,
                context.getString(R.string.str_data_error) + content, showLoading, 0
            )
            return
        }


        when {
            baseModel.code == 401 -> {
                if (presenter.getHostContext() == null) {
                    return
                }
                RequestHelper.notifyRequestFailed(
                    presenter,
                    tag,
                    baseModel.msg,
                    showLoading,
                    baseModel.code
                )
                presenter.onRequestFinished()
            }

            // Code 500 bypasses notifyRequestFailed: the dialog is closed here, and onRequestError
            // gets -1 instead of 500.
            baseModel.code == 500 -> {
                if (presenter.getHostContext() == null) {
                    return
                }
                if (showLoading) {
                    WaitingDialogManager.dismissWaitingDialog()
                }
                presenter.onRequestError(tag, baseModel.msg, -1)
            }
            // Other non-zero codes are forwarded with their own value and without the host check.
            baseModel.code != 0 -> {
                RequestHelper.notifyRequestFailed(
                    presenter,
                    tag,
                    baseModel.msg,
                    showLoading,
                    baseModel.code
                )
            }
            else -> {
                if (presenter.getHostContext() == null) {
                    return
                }
                if (showLoading) {
                    WaitingDialogManager.dismissWaitingDialog()
                }
                // 用户IM登录
                val params = arrayOf(
                    "token" to resultModel.token,
                    "martType" to "0"
                )
                // This shadows the constructor's context with LoginManager's host context. When
                // that is null, no request is sent and listener is never called.
                val context = LoginManager.getHostContext()
                if (context != null) {
                    // The dialog closed above is reopened for the second request, and
                    // ImLoginHandler gets showLoading true so its branches deal with it.
                    WaitingDialogManager.showWaitingDialog(context)
                    val requestParams = RequestParams()
                    for (pair in params) {
                        requestParams.put(pair.first, pair.second)
                    }
                    // LoginManager acts as the presenter for the second request, and the request's
                    // tag is the endpoint path.
                    HttpClient.post(
                        RequestHelper.baseUrl + "/login/martTypeLogin",
                        requestParams,
                        ImLoginHandler(
                            LoginManager,
                            "/login/martTypeLogin", context, true, this
                        )
                    )
                }
            }
        }
    }


}
