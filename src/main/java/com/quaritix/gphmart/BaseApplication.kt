/*
 * Sets up the process when the app starts: onCreate initialises crash reporting, then push, then
 * the IM kit. IM setup also registers brand-specific offline push, a forced-offline listener and a
 * new-message listener that posts notifications. A forced-offline event clears the stored token
 * and IM credentials, logs out of IM, shows a toast and opens the login screen in a new task.
 */
package com.quaritix.gphmart

import android.app.Application
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.JPushInterface
import com.quaritix.gphmart.im.IMLoginManager
import com.quaritix.gphmart.im.PrivateConstants
import com.quaritix.gphmart.login.LoginActivity
import com.quaritix.gphmart.main.MainActivity
import com.quaritix.reslib.utils.NotificationHelper
import com.quaritix.reslib.utils.PrefUtils
import com.quaritix.reslib.utils.ToastHelper
import com.meizu.cloud.pushsdk.PushManager
import com.meizu.cloud.pushsdk.util.MzSystemUtils
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import com.tencent.imsdk.TIMSdkConfig
import com.tencent.imsdk.utils.IMFunc
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IMEventListener
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig
import com.tencent.qcloud.tim.uikit.config.GeneralConfig
import com.vivo.push.PushClient
import com.xiaomi.mipush.sdk.MiPushClient

class BaseApplication : Application() {

    private fun initJPush() {
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)
    }

    private fun initIMKit() {
        val configs = TUIKit.getConfigs()
        // The same numeric id is passed to TIMSdkConfig and TUIKit.init, so changing it means
        // editing both places.
        configs.sdkConfig = TIMSdkConfig(1400273324)
        configs.customFaceConfig = CustomFaceConfig()
        configs.generalConfig = GeneralConfig()
        TUIKit.init(this, 1400273324, configs)
        /**
         * 注册离线推送
         */
        if (IMFunc.isBrandXiaoMi()) { // 小米离线推送
            MiPushClient.registerPush(
                this,
                PrivateConstants.XM_PUSH_APPID,
                PrivateConstants.XM_PUSH_APPKEY
            )
        } else if (IMFunc.isBrandHuawei()) {
            // 华为机型不在这里注册推送
        } else if (MzSystemUtils.isBrandMeizu(this)) { // 魅族离线推送
            PushManager.register(
                this,
                PrivateConstants.MZ_PUSH_APPID,
                PrivateConstants.MZ_PUSH_APPKEY
            )
        } else if (IMFunc.isBrandVivo()) {
            // vivo离线推送
            val pushClient = PushClient.getInstance(applicationContext)
            pushClient.initialize()
        }

        // 这里来监听事件的接收
        registerIMListener()
        // 这里注册新消息监听器
        TIMManager.getInstance().addMessageListener(NewMessageListener(this))
    }

    private class NewMessageListener(
        private val application: BaseApplication)
        : TIMMessageListener {
        override fun onNewMessages(list: MutableList<TIMMessage>): Boolean {
            // For a batch of N messages, N identical notifications are posted, each opening
            // MainActivity.
            list.forEach {
                NotificationHelper.showNotification(
                    application,
                    "新消息",
                    "你有一条新的聊天消息，请注意查收！",
                    MainActivity::class.java
                )
            }
           return false
        }
    }

    /**
     * Clears credentials before opening login; NEW_TASK is needed because this context is the
     * Application, not an Activity.
     */
    private fun redirectToLogin() {
        logoutAccount(this)
        startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Added to TUIKit in registerIMListener; a forced-offline event goes straight to
     * redirectToLogin.
     */
    private class ForceOfflineListener(val application: BaseApplication) : IMEventListener() {
        override fun onForceOffline() {
            application.redirectToLogin()
        }
    }

    private fun registerIMListener() {
        TUIKit.addIMEventListener(ForceOfflineListener(this))
    }

    companion object {
        /**
         * Empties the token, so the next BaseActivity resume takes the no-token path; then logs
         * out of IM and shows a toast saying the account signed in on another device.
         */
        fun logoutAccount(context: Context) {
            PrefUtils.put(context, "token", "")
            PrefUtils.put(context, "imAccount", "")
            PrefUtils.put(context, "imSig", "")
            IMLoginManager.logoutIm(context, ImLogoutLogSink)
            ToastHelper.showToast(context, "您的帐号已在其它设备登录")
        }

        /**
         * Lets code that holds any Context trigger the same redirect; the cast requires the
         * application object to be this class.
         */
        fun handleForceOffline(context: Context) = (context.applicationContext as BaseApplication).redirectToLogin()

    }

    override fun onCreate() {
        super.onCreate()
        initCrashReport()
        initJPush()
        initIMKit()
    }

    private fun initCrashReport() {
        CrashReport.initCrashReport(
            applicationContext,
            "YOUR_BUGLY_APP_ID",
            false
        )
    }

}
