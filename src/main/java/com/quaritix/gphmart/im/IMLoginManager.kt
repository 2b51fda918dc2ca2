/*
 * Manages the Tencent IM session: login goes through TUIKit, logout through TIMManager, and a
 * force-offline hook is also offered, each reporting to a (Boolean, String) listener. IM account,
 * signature, log and nickname live in preferences. saveUserInfo writes them from the server model,
 * and initIm logs in with the saved account and signature. clearPreferences blanks them after
 * IMLogoutCallback sees a successful logout.
 */
package com.quaritix.gphmart.im

import android.content.Context
import android.content.Intent
import app.core.common.im.UserSigGenerator
import com.quaritix.gphmart.model.IMUserModel
import com.quaritix.reslib.utils.PrefUtils
import com.tencent.imsdk.TIMManager
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IMEventListener

object IMLoginManager {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, such as the application
     * context.
     */
    fun openConversation(context: Context) {
        val intent = Intent(context, IMConversationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun logoutIm(context: Context, listener: (Boolean, String) -> Unit) {
        val user = TIMManager.getInstance().loginUser
        // With no logged-in IM user there is nothing to end, so success is reported at once and
        // the saved preferences are left untouched.
        if (user == null || user.isEmpty()) {
            // 登出成功
            listener(true, "登出成功")

            return
        }

        TIMManager.getInstance().logout(IMLogoutCallback(context, listener))
    }

    internal fun clearPreferences(context: Context) {
        PrefUtils.putString(context, "imAccount", "")
        PrefUtils.putString(context, "imSig", "")
        PrefUtils.putString(context, "imLog", "")
        PrefUtils.putString(context, "imNickName", "")
    }

    fun saveUserInfo(context: Context, model: IMUserModel) {
        PrefUtils.putString(context, "imAccount", model.martIMData?.martUserID ?: "")
        PrefUtils.putString(context, "imSig", model.martIMData?.martUserSig ?: "")
        PrefUtils.putString(context, "imLog", model.martIMData?.log ?: "")
        // The nickname falls back to the user ID, and to an empty string when that is also
        // missing.
        PrefUtils.putString(
            context, "imNickName", model.martIMData?.martName ?: (model.martIMData?.martUserID ?: "")
        )
    }

    // 签名 userSig 为空时由账号生成
    fun loginIm(context: Context, account: String, userSig: String, listener: (Boolean, String) -> Unit) {
        TUIKit.login(
            account, if (userSig.isEmpty()) UserSigGenerator.genUserSig(account) else userSig,
            IMLoginCallback(context, listener)
        )
    }

    // 用保存的 IM 账号登录
    fun initIm(context: Context, listener: (Boolean, String) -> Unit) {
        loginIm(context, PrefUtils.get(context, "imAccount", "").toString(), PrefUtils.get(context, "imSig", "").toString(), listener)
    }

    // 被强制下线时交给 listener
    fun registerForceLogout(context: Context, listener: (Boolean, String) -> Unit) {
        // Each call adds another listener, so calling it twice reports one force-offline twice.
        TUIKit.addIMEventListener(object : IMEventListener() {
            override fun onForceOffline() = listener(false, "您的帐号已在其它设备登录")
        })
    }
}
