package com.quaritix.gphmart.im

import com.quaritix.reslib.widget.ConfirmDialog

internal class ChatActivityBackAction(private val activity: IMChatActivity) : (ConfirmDialog) -> Unit {
    override fun invoke(dialog: ConfirmDialog) {
        // Hands the dialog action to IMChatActivity.handleBack for the captured activity.
        IMChatActivity.handleBack(activity)
    }
}
