/*
 * Sends each message composed in the input layout through its IMChatActivity's chat layout, with
 * false as the second argument.
 */
package com.quaritix.gphmart.im

import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo

class MessageSendHandler(private val activity: IMChatActivity) : InputLayout.MessageHandler {
    override fun sendMessage(messageInfo: MessageInfo) {
        activity.cl_im_chat.sendMessage(messageInfo, false)
    }
}
