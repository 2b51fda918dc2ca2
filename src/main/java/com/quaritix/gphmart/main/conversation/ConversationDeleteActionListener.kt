/*
 * Pop-menu action that deletes a conversation. It finds the ConversationLayout through the
 * fragment's view cache and passes it the row position and the ConversationInfo the menu was
 * opened for.
 */
package com.quaritix.gphmart.main.conversation

import com.quaritix.gphmart.R
import com.tencent.qcloud.tim.uikit.component.action.PopActionClickListener
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo

class ConversationDeleteActionListener(private val fragment: ConversationFragment) : PopActionClickListener {
    override fun onActionClick(position: Int, data: Any?) {
        (fragment.getCachedView(R.id.cl_im_conversation) as ConversationLayout).deleteConversation(
            position,
            data as ConversationInfo
        )
    }
}
