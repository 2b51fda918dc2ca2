/*
 * Handles the HTTP result of a user-info request for MineFragment. Transport failures, empty
 * bodies and unparseable bodies are reported through notifyRequestFailed, and parsed bodies are
 * routed by ResponseModel.code. The same body is parsed a second time as IMUserModel, which the
 * success branch hands to the fragment. A 401 also tells the fragment that its token expired,
 * after the callback has been notified and finished.
 */
package com.quaritix.gphmart.main.mine

import android.content.Context
import android.util.Log
import com.quaritix.gphmart.R
import app.request.RequestCallback
import app.request.RequestHelper
import app.request.hostContext
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.quaritix.gphmart.model.IMUserModel
import com.quaritix.reslib.data.model.ResponseModel
import com.quaritix.reslib.utils.NetworkUtils
import com.quaritix.reslib.utils.WaitingDialogManager
import com.loopj.android.http.AsyncHttpResponseHandler

/**
 * Handles the user-info response; on code 0 it stores bean in fragment.userModel and calls
 * requestLogin (the IM login, after which the profile is bound).
 */
class MartTypeLoginCallback(
        private val callback: RequestCallback,
        private val tag: String,
        private val context: Context,
        private val showLoading: Boolean,
        private val fragment: MineFragment
) : AsyncHttpResponseHandler() {

    override fun onFailure(error: Throwable, content: String?) {
        super.onFailure(error, content)
        // With no network at failure time the message is str_no_network; any other failure is
        // reported as no server response.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            RequestHelper.notifyRequestFailed(callback, tag, context.getString(R.string.str_no_network), showLoading)
        } else {
            RequestHelper.notifyRequestFailed(callback, tag, context.getString(R.string.str_server_no_response), showLoading)
        }
    }

    override fun onSuccess(statusCode: Int, content: String?) {
        super.onSuccess(statusCode, content)
        if (content == null || content.isEmpty()) {
            RequestHelper.notifyRequestFailed(callback, tag, context.getString(R.string.str_data_null), showLoading)
            return
        }
        Log.e(tag, content)
        // The body is saved before either parse, so malformed bodies are saved too.
        RequestHelper.saveJsonAsync(this, tag, content)
        // A syntax error and a body that parses to null both end here, with the raw body appended
        // to the data-error message.
        val model = try { Gson().fromJson(content, ResponseModel::class.java) } catch (e: JsonSyntaxException) { null } ?: run {
            RequestHelper.notifyRequestFailed(callback, tag, context.getString(R.string.str_data_error) + content, showLoading)
            return
        }
        // This second parse runs for every code, though only the 0 branch uses its result.
        val bean = Gson().fromJson(content, IMUserModel::class.java)
        // 0: success, 500: server error, 401: request rejected
        when (model.code) {
            0 -> {
                // A null hostContext drops the response silently. The 500 and 401 branches repeat
                // this check, and the else branch skips it.
                callback.hostContext ?: return
                if (showLoading) WaitingDialogManager.dismissWaitingDialog()
                // The model is stored on the fragment before requestLogin is called.
                fragment.userModel = bean
                fragment.requestLogin()
            }
            500 -> {
                callback.hostContext ?: return
                if (showLoading) WaitingDialogManager.dismissWaitingDialog()
                // The error goes out with -1, not with the server's code.
                callback.onRequestError(tag, model.msg, -1)
            }
            401 -> {
                callback.hostContext ?: return
                RequestHelper.notifyRequestFailed(callback, tag, model.msg, showLoading, model.code)
                callback.onRequestFinished()
                // This is called last, after the callback has been told of the failure and that
                // the request finished.
                fragment.onTokenExpired()
            }
            else -> RequestHelper.notifyRequestFailed(callback, tag, model.msg, showLoading, model.code)
        }
    }
}
