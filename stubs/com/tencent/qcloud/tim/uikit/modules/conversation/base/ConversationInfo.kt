// Stand-in for the Tencent IM UI kit TUIKit (com.tencent.qcloud.tim.uikit): in-process, in-memory; not the real kit.
package com.tencent.qcloud.tim.uikit.modules.conversation.base

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo

/** A conversation with one account (or a group): its id, title, pin state and latest message. */
class ConversationInfo(val id: String, val title: String) {
    var isGroup = false
    var isTop = false
    var lastMessage: MessageInfo? = null
}
