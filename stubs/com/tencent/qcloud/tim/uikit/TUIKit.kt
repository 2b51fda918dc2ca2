// Stand-in for the Tencent IM UI kit TUIKit (com.tencent.qcloud.tim.uikit): in-process, in-memory; not the real kit.
package com.tencent.qcloud.tim.uikit

import android.content.Context
import com.tencent.imsdk.TIMManager
import com.tencent.qcloud.tim.uikit.base.IMEventListener
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs

/** The kit of this process: its configuration, logins checked by ImServer, and the IM event listeners. */
object TUIKit {
    private var kitConfigs = TUIKitConfigs()
    internal val imEventListeners = ArrayList<IMEventListener>()

    fun getConfigs() = kitConfigs

    /** Starts a new session of the kit: nobody logged in, no listeners yet. */
    fun init(context: Context, sdkAppId: Int, configs: TUIKitConfigs) {
        kitConfigs = configs
        imEventListeners.clear()
        TIMManager.getInstance().messageListeners.clear()
        TIMManager.getInstance().loginUser = ""
    }

    /** Logs userId in when ImServer accepts userSig; else the IM server's refusal code (6206, 6208). */
    fun login(userId: String, userSig: String, callBack: IUIKitCallBack) {
        val code = ImServer.loginCode(userId, userSig)
        if (code != 0) return callBack.onError("TUIKit", code, if (code == 6208) "signed in on another device" else "userSig expired or not for this user")
        TIMManager.getInstance().loginUser = userId
        callBack.onSuccess(null)
    }

    fun unInit() {
        kitConfigs = TUIKitConfigs()
    }

    fun addIMEventListener(listener: IMEventListener) {
        imEventListeners.add(listener)
    }
}
