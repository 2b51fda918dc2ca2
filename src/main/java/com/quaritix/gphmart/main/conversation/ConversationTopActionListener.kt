/*
 * Pop-menu action for the first entry. It passes the row position and the ConversationInfo from
 * the menu to setConversationTop on the fragment's ConversationLayout.
 */
package com.quaritix.gphmart.main.conversation

import com.quaritix.gphmart.R
import com.tencent.qcloud.tim.uikit.component.action.PopActionClickListener
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo

class ConversationTopActionListener(private val fragment: ConversationFragment) : PopActionClickListener {
    override fun onActionClick(position: Int, data: Any?) {
        (fragment.getCachedView(R.id.cl_im_conversation) as ConversationLayout).setConversationTop(
            position,
            data as ConversationInfo
        )
    }
}
