/*
 * Opens the chat screen for a tapped conversation. It builds a ChatInfo whose type is Group or C2C
 * according to the conversation's isGroup flag, and copies in the conversation's id and title.
 * IMChatActivity is then started with that ChatInfo under Constants.CHAT_INFO. When there is no
 * network, no activity starts and a toast is shown instead.
 */
package com.quaritix.gphmart.main.conversation

import android.view.View
import com.quaritix.gphmart.R
import com.quaritix.gphmart.im.Constants
import com.quaritix.gphmart.im.IMChatActivity
import com.quaritix.reslib.utils.NetworkUtils
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo
import org.jetbrains.anko.internals.AnkoInternals

class ConversationItemClickListener(private val fragment: ConversationFragment) : ConversationListLayout.OnItemClickListener {

    override fun onItemClick(view: View?, position: Int, info: ConversationInfo) {
        // 单聊或者群聊
        val chatInfo = ChatInfo()
        chatInfo.type =
            if (info.isGroup) TIMConversationType.Group else TIMConversationType.C2C
        // 会话ID，群组或者好友id
        chatInfo.id = info.id
        // 会话标题，群组或好友昵称
        chatInfo.chatName = info.title

        val params = arrayOf(Constants.CHAT_INFO to chatInfo)
        // The fragment must be attached when the tap arrives, because activity is read with !!.
        if (NetworkUtils.isNetworkConnected(fragment.activity!!)) {
            AnkoInternals.internalStartActivity(fragment.requireActivity(), IMChatActivity::class.java, params)
        } else {
            fragment.showToast(fragment.resources.getString(R.string.str_no_network))
        }
    }
}
