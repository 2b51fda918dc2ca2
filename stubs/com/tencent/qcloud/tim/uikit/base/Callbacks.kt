// Stand-in for the Tencent IM UI kit TUIKit (com.tencent.qcloud.tim.uikit): in-process, in-memory; not the real kit.
package com.tencent.qcloud.tim.uikit.base

/** IM events of the kit; the app overrides what it handles. */
open class IMEventListener {
    open fun onForceOffline() {}
}

interface IUIKitCallBack {
    fun onError(module: String?, errCode: Int, errMsg: String?)

    fun onSuccess(data: Any?)
}
