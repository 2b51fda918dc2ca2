// Stand-in for the Tencent IM UI kit TUIKit (com.tencent.qcloud.tim.uikit): in-process, in-memory; not the real kit.
package com.tencent.qcloud.tim.uikit.modules.chat.base

import com.tencent.imsdk.TIMConversationType
import java.io.Serializable

/** Which chat to open: its type, the conversation id (the other account or the group) and its name. */
class ChatInfo : Serializable {
    var type = TIMConversationType.C2C
    var id: String? = null
    var chatName: String? = null
}
