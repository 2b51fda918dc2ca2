/*
 * Runs the chosen pop-menu action for one conversation, then closes the popup. The action gets the
 * stored conversation position and info, not the menu row. A missing action listener or missing
 * popup is skipped.
 */
package com.quaritix.gphmart.im

import android.view.View
import android.widget.AdapterView
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo

internal class PopMenuItemClickListener(private val activity: IMConversationActivity, private val position: Int, private val info: ConversationInfo) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
        // Menu rows map onto getPopMenuActions by index.
        val action = IMConversationActivity.getPopMenuActions(activity)[pos]
        if (action.actionClickListener != null) {
            action.actionClickListener.onActionClick(position, info)
        }
        val window = IMConversationActivity.getPopupWindow(activity)
        if (window != null) {
            window.dismiss()
        }
    }
}
