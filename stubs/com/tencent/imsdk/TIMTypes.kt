// Stand-in for the Tencent IM SDK (com.tencent.imsdk): in-process, in-memory; not the real SDK.
package com.tencent.imsdk

import android.net.Uri

/** A message that reached this account: who sent it and its text. */
class TIMMessage(val sender: String, val text: String)

interface TIMMessageListener {
    fun onNewMessages(msgs: MutableList<TIMMessage>): Boolean
}

class TIMSdkConfig(val sdkAppId: Int)

enum class TIMConversationType { C2C, Group }

class TIMOfflinePushSettings {
    var isEnabled = false
    var c2cSound: Uri? = null
        private set
    var groupSound: Uri? = null
        private set

    fun setC2cMsgRemindSound(uri: Uri?) {
        c2cSound = uri
    }

    fun setGroupMsgRemindSound(uri: Uri?) {
        groupSound = uri
    }
}

/** A vendor push token and the id of its push certificate. */
class TIMOfflinePushToken(val buzid: Long, val token: String?)
