/*
 * Reacts to an IM login error according to its code. Code 6206 requests IM credentials from the
 * server and retries the login through IMUserResponseHandler. Code 6208 registers a force-logout
 * action and reports failure. Any other code reports failure with that code in the message.
 */
package com.quaritix.gphmart.im

import android.content.Context
import android.util.Log
import app.net.http.client.HttpClient
import app.request.RequestCallback
import app.request.RequestHelper
import com.quaritix.reslib.utils.PrefUtils
import com.loopj.android.http.RequestParams

class MartLoginErrorHandler(
    val loginParams: MartLoginParams,
    private val code: Int,
    private val desc: String
) : (Context) -> Unit {
    override fun invoke(ctx: Context) {
        Log.e("示例商城：", "登录错误：code=$code    desc=$desc")
        when(code) {
            6206 -> {
                // Request IM credentials from the server, then log in with them
                val context = loginParams.context
                // The only request parameter is the saved token, or an empty string if no token is
                // stored.
                val params = arrayOf("token" to PrefUtils.get(context, "token", "").toString())
                val callback: RequestCallback = MartLoginCallback(context, this)
                val hostContext = callback.getHostContext()
                if (hostContext != null) {
                    val requestParams = RequestParams()
                    for (pair in params) {
                        requestParams.put(pair.first, pair.second)
                    }
                    // No waiting dialog is shown, and this handler travels with the request so
                    // that the response can reach loginParams.
                    HttpClient.post(
                        RequestHelper.baseUrl + "/login/martTypeLogin",
                        requestParams,
                        IMUserResponseHandler(callback, "/login/martTypeLogin", hostContext, false, this)
                    )
                }
            }
            6208 -> {
                // The force-logout action is registered before the failure is reported.
                IMLoginManager.registerForceLogout(
                    loginParams.context,
                    ForceLogoutAction(this)
                )
                loginParams.callback(false, "您的帐号已在其它设备登录")
            }
            else -> {
                loginParams.callback(false, "登录失败, 错误码： $code")
            }
        }
    }
}
