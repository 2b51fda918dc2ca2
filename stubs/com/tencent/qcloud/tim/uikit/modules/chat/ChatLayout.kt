// Stand-in for the Tencent IM UI kit TUIKit (com.tencent.qcloud.tim.uikit): in-process, in-memory; not the real kit.
package com.tencent.qcloud.tim.uikit.modules.chat

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ScrollView
import com.tencent.qcloud.tim.uikit.ImServer
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo

/** One chat: the title bar with the chat's name, its messages, and the input bar. */
class ChatLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val titleBar = TitleBarLayout(context)
    val messageLayout = MessageLayout(context)
    val inputLayout = InputLayout(context)
    var chatInfo: ChatInfo? = null
        set(value) {
            field = value
            titleBar.middleTitle.text = value?.chatName
            messageLayout.conversationId = value?.id ?: ""
        }

    fun initDefault() {
        orientation = VERTICAL
        val scroll = ScrollView(context)
        scroll.isFillViewport = true
        scroll.addView(messageLayout)
        addView(titleBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(inputLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Sends the message in this chat: stored in its conversation (made when new) and shown. Sending never fails here, so retry changes nothing. */
    fun sendMessage(message: MessageInfo, retry: Boolean) {
        ImServer.store(chatInfo?.id ?: "", chatInfo?.chatName ?: "", message)
    }
}
