/*
 * Handles the /login/martTypeLogin response. The body is first parsed as a generic ResponseModel
 * and dispatched on its code, and only code 0 parses it again as IMUserModel. On success the IM
 * credentials and token are saved and the IM login is started. The mart login listener held by
 * MartTypeLoginHandler is then told of success. Errors go to the RequestCallback presenter through
 * RequestHelper.
 */
package com.quaritix.gphmart.login

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import app.request.RequestCallback
import app.request.RequestHelper
import com.quaritix.gphmart.R
import com.quaritix.gphmart.AdLogger
import com.quaritix.gphmart.im.IMLoginManager
import com.quaritix.gphmart.model.IMUserModel
import com.quaritix.reslib.data.model.ResponseModel
import com.quaritix.reslib.utils.NetworkUtils
import com.quaritix.reslib.utils.ToastHelper
import com.quaritix.reslib.utils.WaitingDialogManager
import com.loopj.android.http.AsyncHttpResponseHandler

/**
 * IM登录响应处理器，在马店登录成功之后，尝试拉取IM腾讯云对应的存储用户信息并进行保存
 */
class ImLoginHandler(
    private val presenter: RequestCallback,
    private val tag: String,
    private val context: Context,
    private val showLoading: Boolean,
    private val martLoginHandler: MartTypeLoginHandler,
) : AsyncHttpResponseHandler() {
    /**
     * The failure text depends on connectivity at the time of failure, no network versus no server
     * response, and both are sent with code 0.
     */
    override fun onFailure(error: Throwable, content: String?) {
        super.onFailure(error, content)
        if (!NetworkUtils.LoginChecker.isConnected(context)) {
            RequestHelper.notifyRequestFailed(presenter, tag, context.getString(R.string.str_no_network), showLoading, 0)
        } else {
            RequestHelper.notifyRequestFailed(presenter, tag, context.getString(R.string.str_server_no_response), showLoading, 0)
        }
    }

    override fun onSuccess(statusCode: Int, content: String?) {
        super.onSuccess(statusCode, content)
        if (content == null || content.isEmpty()) {
            RequestHelper.notifyRequestFailed(presenter, tag, context.getString(R.string.str_data_null), showLoading, 0)
            return
        }
        Log.e(tag, "response length: ${content.length}")
        RequestHelper.saveJsonAsync(this, tag, content)
        val gson = Gson()
        // Malformed JSON yields null here, so it is reported as a data error with the raw body
        // appended instead of throwing.
        val baseModel = try { gson.fromJson(content, ResponseModel::class.java) } catch (e: JsonSyntaxException) { null }
        // Lazy, so the second parse runs only in the code 0 branch that needs the model.
        val imUserModel by lazy { gson.fromJson(content, IMUserModel::class.java) }
        if (baseModel == null) {
            RequestHelper.notifyRequestFailed(presenter, tag, context.getString(R.string.str_data_error) + content, showLoading, 0)
            return
        }


        when {
            baseModel.code == 401 -> {
                // If the presenter has no host context, the 401 is dropped with no callback at
                // all.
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

            // Code 500 skips notifyRequestFailed: the dialog is dismissed here, and the presenter
            // gets onRequestError with -1 in place of 500.
            baseModel.code == 500 -> {
                if (presenter.getHostContext() == null) {
                    return
                }
                if (showLoading) {
                    WaitingDialogManager.dismissWaitingDialog()
                }
                presenter.onRequestError(tag, baseModel.msg, -1)
            }
            // Any other non-zero code, for example 1002, is passed through with that code and
            // without the host check.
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

                // Preferences and token are written before the IM login, so initIm can later reuse
                // the same account and signature.
                IMLoginManager.saveUserInfo(martLoginHandler.appContext, imUserModel)
                LoginManager.saveToken(martLoginHandler.appContext, imUserModel.token)

                val account = imUserModel.martIMData?.martUserID ?: ""
                // An empty signature makes loginIm generate one from the account.
                val sig = imUserModel.martIMData?.martUserSig ?: ""
                IMLoginManager.loginIm(martLoginHandler.appContext, account, sig, object : (Boolean, String) -> Unit {

                    override fun invoke(success: Boolean, msg: String) {
                        if (!success){
                            ToastHelper.showToast(martLoginHandler.appContext, msg)
                        }else{
                            AdLogger.logError(msg)
                        }
                    }

                })
                // Success is reported right after starting the IM login. The IM outcome only
                // reaches the lambda above, as a toast on failure.
                martLoginHandler.listener(true, imUserModel.msg)
            }
        }
    }


}
