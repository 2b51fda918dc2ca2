/*
 * Forwards a long press on a conversation row to the activity's pop menu, passing along the
 * pressed view, position and conversation.
 */
package com.quaritix.gphmart.im

import android.view.View
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo

internal class ConversationItemLongClickListener(private val activity: IMConversationActivity) : ConversationListLayout.OnItemLongClickListener {
    override fun OnItemLongClick(view: View, position: Int, conversation: ConversationInfo) {
        IMConversationActivity.showPopMenu(activity, view, position, conversation)
    }
}
