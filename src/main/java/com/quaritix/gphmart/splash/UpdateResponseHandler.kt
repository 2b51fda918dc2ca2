/*
 * Parses the response of the version-check request for SplashActivity. Transport failures, empty
 * or malformed bodies, and server codes other than 0 and 500 go to
 * RequestHelper.notifyRequestFailed with a message string. Code 500 goes to the callback's
 * onRequestError. Code 0 compares the server's version code with the installed one. It then asks
 * the activity either to show the update dialog or to go on to the next page. In the shown caller,
 * callback and activity are the same SplashActivity instance.
 */
package com.quaritix.gphmart.splash

import android.content.Context
import android.util.Log
import com.quaritix.gphmart.R
import app.request.RequestCallback
import app.request.RequestHelper
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.quaritix.gphmart.utils.AppUtils
import com.quaritix.reslib.data.model.ResponseModel
import com.quaritix.reslib.data.model.UpdateCheckerBean
import com.quaritix.reslib.utils.NetworkUtils
import com.quaritix.reslib.utils.WaitingDialogManager
import com.loopj.android.http.AsyncHttpResponseHandler

class UpdateResponseHandler(
    private val callback: RequestCallback,
    private val url: String,
    private val context: Context,
    private val showProgress: Boolean,
    private val activity: SplashActivity
) :
    AsyncHttpResponseHandler() {

    /**
     * The failure message depends on connectivity at failure time: no-network when offline,
     * otherwise server-no-response.
     */
    override fun onFailure(error: Throwable, content: String?) {
        super.onFailure(error, content)
        if (!NetworkUtils.LoginChecker.isNetworkAvailable(context)) {
            RequestHelper.notifyRequestFailed(
                callback,
                url,
                context.getString(R.string.str_no_network),
                showProgress
            )
        } else {
            RequestHelper.notifyRequestFailed(
                callback,
                url,
                context.getString(R.string.str_server_no_response),
                showProgress
            )
        }
    }

    override fun onSuccess(statusCode: Int, content: String?) {
        super.onSuccess(statusCode, content)

        // A null or empty body is reported as a data-null failure and parsing stops.
        if (content == null || content.isEmpty()) {
            RequestHelper.notifyRequestFailed(
                callback,
                url,
                context.getString(R.string.str_data_null),
                showProgress
            )
            return
        } else {
            Log.e(url, content)
            RequestHelper.saveJsonAsync(this, url, content)
            // Malformed JSON becomes null and is reported with the data-error string followed by
            // the raw body.
            val response = try { Gson().fromJson(content, ResponseModel::class.java) } catch (e: JsonSyntaxException) { null }
            // Lazy, so the body is parsed a second time as UpdateCheckerBean only on the code 0
            // branch.
            val updateBean by lazy { Gson().fromJson(content, UpdateCheckerBean::class.java) }
            if (response == null) {
                RequestHelper.notifyRequestFailed(
                    callback,
                    url,
                    context.getString(R.string.str_data_error) + content,
                    showProgress
                )
                return
            } else {
                // On 401, nothing is reported if the host context is gone. Otherwise the server
                // message and code are passed on, and onRequestFinished is called.
                if (response.code == 401) {
                    callback.getHostContext() ?: return
                    RequestHelper.notifyRequestFailed(
                        callback,
                        url,
                        response.msg,
                        showProgress,
                        response.code
                    )
                    callback.onRequestFinished()
                } else if (response.code == 500) {
                    callback.getHostContext() ?: return
                    if (showProgress) {
                        WaitingDialogManager.dismissWaitingDialog()
                    }
                    callback.onRequestError(url, response.msg, -1)
                } else if (response.code == 0) {
                    callback.getHostContext() ?: return
                    if (showProgress) {
                        WaitingDialogManager.dismissWaitingDialog()
                    }
                    val versionCode = AppUtils.getVersionCode(activity)
                    // Updates are offered only when the server code is strictly greater: for
                    // example, server "12" against installed 11 shows the dialog. When the
                    // installed version is 12 or higher, navigation simply goes on.
                    if (updateBean.data.vesionCode.toInt() > versionCode) {
                        activity.showUpdateDialog(updateBean)


                    } else {
                        activity.continueToNextPage()
                    }

                } else {
                    // Any other code is forwarded with the server's message and code.
                    RequestHelper.notifyRequestFailed(
                        callback,
                        url,
                        response.msg,
                        showProgress,
                        response.code
                    )
                }
            }
        }
    }

}
