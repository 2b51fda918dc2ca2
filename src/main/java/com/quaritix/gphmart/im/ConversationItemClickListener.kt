/*
 * Opens a chat when a conversation row is tapped. The tapped ConversationInfo becomes a ChatInfo.
 * The chat activity starts only while the network is available; otherwise a no-network toast shows
 * and nothing else happens.
 */
package com.quaritix.gphmart.im

import android.view.View
import com.quaritix.reslib.utils.NetworkUtils
import com.quaritix.reslib.utils.ToastHelper
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo
import org.jetbrains.anko.internals.AnkoInternals

internal class ConversationItemClickListener(private val activity: IMConversationActivity) : ConversationListLayout.OnItemClickListener {
    override fun onItemClick(view: View?, position: Int, conversation: ConversationInfo) {
        val chatInfo = ChatInfo()
        // Group conversations map to the Group type, and every other conversation maps to C2C.
        chatInfo.type = if (conversation.isGroup) TIMConversationType.Group else TIMConversationType.C2C
        chatInfo.id = conversation.id
        chatInfo.chatName = conversation.title
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastHelper.showNoNetworkToast(activity)
        } else {
            // The ChatInfo reaches the chat screen as the Constants.CHAT_INFO extra.
            AnkoInternals.internalStartActivity(activity, IMChatActivity::class.java, arrayOf(Constants.CHAT_INFO to chatInfo))
        }
    }
}
