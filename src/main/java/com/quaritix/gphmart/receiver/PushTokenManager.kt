/*
 * Holds the latest vendor push token in a singleton that is created on first use, and passes it to
 * the Tencent IM SDK as an offline push token. Vendor receivers set pushToken and then call
 * uploadPushToken. That call does nothing until there is both a token and a logged-in IM user,
 * then picks the business id by device brand.
 */
package com.quaritix.gphmart.receiver

import android.text.TextUtils
import android.util.Log
import com.quaritix.gphmart.im.PrivateConstants
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMOfflinePushToken
import com.tencent.imsdk.utils.IMFunc

class PushTokenManager private constructor() {

    /**
     * 三方推送 Token
     */
    var pushToken: String? = null

    /**
     * 判断用户是否登录
     *
     * @return 是否处于登录状态
     */
    private val isUserLoggedIn: Boolean
        get() = TIMManager.getInstance().loginUser != null && TIMManager.getInstance().loginUser.length > 0

    /**
     * 把厂商推送 token 设置到 IM，token 为空或用户未登录时跳过
     */
    fun uploadPushToken() {
        Log.e(TAG, "调用了  setPushTokenToTIM 方法哦")
        // Reads through the singleton rather than this; both are the same object, since the
        // constructor is private and Holder creates the only instance.
        val token = instance.pushToken
        if (TextUtils.isEmpty(
                token
            )
        ) {
            Log.i(
                TAG,
                "setPushTokenToTIM third token is empty"
            )
            return
        }
        if (!isUserLoggedIn) {
            Log.i(
                TAG,
                "setPushTokenToTIM user is not login"
            )
            return
        }

        var param: TIMOfflinePushToken? = null
        if (IMFunc.isBrandXiaoMi()) {
            param = TIMOfflinePushToken(PrivateConstants.XM_PUSH_BUZID, token)

        } else if (IMFunc.isBrandHuawei()) {
            param = TIMOfflinePushToken(PrivateConstants.HW_PUSH_BUZID, token)

        } else if (IMFunc.isBrandMeizu()) {
            param = TIMOfflinePushToken(PrivateConstants.MZ_PUSH_BUZID, token)

        } else if (IMFunc.isBrandOppo()) {
            // OPPO 不生成 token，以空值提交
        } else if (IMFunc.isBrandVivo()) {
            param = TIMOfflinePushToken(PrivateConstants.VIVO_PUSH_BUZID, token)
        } else {
            // A brand outside the five checked skips the upload entirely.
            return
        }

        TIMManager.getInstance().setOfflinePushToken(param, OfflinePushCallback())
    }

    private object Holder {
        /**
         * Created when Holder is first touched, which happens on the first read of instance.
         */
        val instance = PushTokenManager()
    }

    companion object {

        val TAG = PushTokenManager::class.java.simpleName

        /**
         * 获取唯一实例
         *
         * @return 唯一实例
         */
        val instance: PushTokenManager
            get() = Holder.instance
    }
}
