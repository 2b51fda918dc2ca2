// Stand-in for the Tencent IM SDK (com.tencent.imsdk): in-process, in-memory; not the real SDK.
package com.tencent.imsdk

/** The IM session of this process: who is logged in, the message listeners, the offline push settings and token. */
class TIMManager private constructor() {
    /** The account logged in (set by TUIKit.login), "" when none. */
    var loginUser = ""
        internal set
    internal val messageListeners = ArrayList<TIMMessageListener>()
    var pushSettings: TIMOfflinePushSettings? = null
        private set
    var pushToken: TIMOfflinePushToken? = null
        private set

    fun addMessageListener(listener: TIMMessageListener) {
        messageListeners.add(listener)
    }

    fun logout(callBack: TIMCallBack) {
        loginUser = ""
        callBack.onSuccess()
    }

    fun setOfflinePushSettings(settings: TIMOfflinePushSettings) {
        pushSettings = settings
    }

    fun setOfflinePushToken(token: TIMOfflinePushToken?, callBack: TIMCallBack) {
        pushToken = token
        callBack.onSuccess()
    }

    companion object {
        private val instance = TIMManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
