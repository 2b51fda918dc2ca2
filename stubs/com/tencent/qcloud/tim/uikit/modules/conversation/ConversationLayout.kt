// Stand-in for the Tencent IM UI kit TUIKit (com.tencent.qcloud.tim.uikit): in-process, in-memory; not the real kit.
package com.tencent.qcloud.tim.uikit.modules.conversation

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ScrollView
import com.tencent.qcloud.tim.uikit.ImServer
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo

/** The title bar over the list of the user's conversations. */
class ConversationLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val titleBar = TitleBarLayout(context)
    val conversationList = ConversationListLayout(context)

    fun initDefault() {
        orientation = VERTICAL
        val scroll = ScrollView(context)
        scroll.addView(conversationList)
        addView(titleBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }

    /** Deletes the conversation and its messages. */
    fun deleteConversation(position: Int, conversation: ConversationInfo) {
        ImServer.conversations.remove(conversation)
        ImServer.messages.remove(conversation.id)
        ImServer.changed()
    }

    /** Pins the conversation, or unpins it when pinned; pinned ones are listed first. */
    fun setConversationTop(position: Int, conversation: ConversationInfo) {
        conversation.isTop = !conversation.isTop
        ImServer.changed()
    }
}
