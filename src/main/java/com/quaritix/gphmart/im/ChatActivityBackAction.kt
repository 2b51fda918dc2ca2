package com.quaritix.gphmart.im

import com.quaritix.reslib.widget.ConfirmDialog

internal class ChatActivityBackAction(private val activity: IMChatActivity) : (ConfirmDialog) -> Unit {
    override fun invoke(dialog: ConfirmDialog) {
        // Hands the dialog action to the captured activity's back handling.
        activity.onBackPressed()
    }
}
