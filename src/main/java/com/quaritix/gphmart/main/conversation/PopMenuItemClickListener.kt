/*
 * Handles a tap in the pop menu. The tapped row index picks an action from the fragment's
 * popMenuActions. That action runs with the conversation position and info captured when the menu
 * opened, and then the open popup is closed.
 */
package com.quaritix.gphmart.main.conversation

import android.view.View
import android.widget.AdapterView
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo

class PopMenuItemClickListener(
    private val fragment: ConversationFragment,
    private val position: Int,
    private val info: ConversationInfo
) : AdapterView.OnItemClickListener {
    override fun onItemClick(itemParent: AdapterView<*>?, item: View?, pos: Int, itemId: Long) {
        val action = fragment.popMenuActions.get(pos)
        if (action.actionClickListener != null) {
            action.actionClickListener.onActionClick(position, info)
        }
        if (fragment.popupWindow != null) {
            fragment.popupWindow!!.dismiss()
        }
    }
}
