// Stand-in for the Tencent IM UI kit TUIKit (com.tencent.qcloud.tim.uikit): in-process, in-memory; not the real kit.
package com.tencent.qcloud.tim.uikit.modules.message

/** A text message: who sent it, its text, whether the logged-in user sent it, and when (ms). */
class MessageInfo(val fromUser: String, val extra: String, val isSelf: Boolean) {
    val msgTime = System.currentTimeMillis()
}
