/*
 * Confirm-dialog action that asks ChatRetryHelper to retry for the captured chat activity,
 * ignoring the dialog.
 */
package com.quaritix.gphmart.im

import com.quaritix.gphmart.helper.ChatRetryHelper
import com.quaritix.reslib.widget.ConfirmDialog

internal class ChatActivityRetryAction(private val activity: IMChatActivity) : (ConfirmDialog) -> Unit {
    override fun invoke(dialog: ConfirmDialog) {
        ChatRetryHelper.retry(activity)
    }
}
