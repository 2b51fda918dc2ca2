/*
 * Handles the HTTP reply that supplies IM login credentials and continues the login with them. A
 * failed request is reported as either no-network or no-server-response, depending on connectivity
 * at that moment. A reply body is read as a ResponseModel, and its code picks the branch. Only
 * code 0 parses the full IMUserModel, saves it and calls IMLoginManager.loginIm, which reports its
 * outcome to the original login callback.
 */
package com.quaritix.gphmart.im

import android.content.Context
import com.quaritix.gphmart.R
import app.request.RequestCallback
import app.request.RequestHelper
import com.quaritix.gphmart.model.IMUserModel
import com.quaritix.reslib.data.model.ResponseModel
import com.quaritix.reslib.utils.NetworkUtils
import com.quaritix.reslib.utils.WaitingDialogManager
import com.loopj.android.http.AsyncHttpResponseHandler
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class IMUserResponseHandler(
    private val callback: RequestCallback,
    private val url: String,
    private val context: Context,
    private val showLoading: Boolean,
    private val loginHandler: MartLoginErrorHandler
) : AsyncHttpResponseHandler() {

    override fun onFailure(exception: Throwable, content: String?) {
        super.onFailure(exception, content)
        if (!NetworkUtils.isNetworkAvailable(context)) {
            RequestHelper.notifyRequestFailed(callback, url, context.getString(R.string.str_no_network), showLoading)
        } else {
            RequestHelper.notifyRequestFailed(callback, url, context.getString(R.string.str_server_no_response), showLoading)
        }
    }

    override fun onSuccess(statusCode: Int, content: String?) {
        super.onSuccess(statusCode, content)
        // A null or empty body ends the request as failed with the data-null message.
        if (content.isNullOrEmpty()) {
            RequestHelper.notifyRequestFailed(callback, url, context.getString(R.string.str_data_null), showLoading)
            return
        }

        RequestHelper.saveJsonAsync(this, url, content)

        // Malformed JSON yields null instead of throwing, so the next check can report it with the
        // raw body appended to the data-error message.
        val simpleModel: ResponseModel? = try { Gson().fromJson(content, ResponseModel::class.java) } catch (e: JsonSyntaxException) { null }
        // Lazy, so the IMUserModel is parsed only if the code-0 branch reads it.
        val model by lazy { Gson().fromJson(content, IMUserModel::class.java) }
        if (simpleModel == null) {
            RequestHelper.notifyRequestFailed(callback, url, context.getString(R.string.str_data_error) + content, showLoading)
            return
        }
        // Example: 401 reports failure with its code and then finishes; 500 dismisses any waiting
        // dialog and reports an error of type -1; 7 reports failure with code 7; 0 continues the
        // login. Branches that check getHostContext stop silently when it is null.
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
            if (model == null) {
                loginHandler.loginParams.callback.invoke(false, "获取登录信息失败！")
            } else {
                IMLoginManager.saveUserInfo(loginHandler.loginParams.context, model)

                // A missing martIMData or missing field becomes an empty string rather than
                // stopping the call.
                IMLoginManager.loginIm(
                    loginHandler.loginParams.context,
                    model.martIMData?.martUserID ?: "",
                    model.martIMData?.martUserSig ?: "",
                    loginHandler.loginParams.callback
                )
            }
        }
    }
}
