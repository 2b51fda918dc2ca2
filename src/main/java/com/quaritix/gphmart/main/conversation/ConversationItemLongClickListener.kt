/*
 * Passes a long press on a conversation row to ConversationFragment.showPopMenuForView, which
 * places the pop menu at that row. The row view must not be null.
 */
package com.quaritix.gphmart.main.conversation

import android.view.View
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo

class ConversationItemLongClickListener(private val fragment: ConversationFragment) : ConversationListLayout.OnItemLongClickListener {

    override fun OnItemLongClick(view: View?, position: Int,  info: ConversationInfo) {
        fragment.showPopMenuForView(view!!, position, info)
    }

}
