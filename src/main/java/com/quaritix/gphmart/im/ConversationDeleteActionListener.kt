/*
 * Deletes a conversation when its pop-menu action fires. It looks up the ConversationLayout in the
 * activity on each click and passes it the list position.
 */
package com.quaritix.gphmart.im

import com.quaritix.gphmart.R
import com.tencent.qcloud.tim.uikit.component.action.PopActionClickListener
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo

internal class ConversationDeleteActionListener(private val activity: IMConversationActivity) : PopActionClickListener {
    override fun onActionClick(position: Int, data: Any?) {
        val layout = activity.findViewById<ConversationLayout>(R.id.cl_im_conversation)
        // data must be a ConversationInfo; the cast throws otherwise.
        layout.deleteConversation(position, data as ConversationInfo)
    }
}
