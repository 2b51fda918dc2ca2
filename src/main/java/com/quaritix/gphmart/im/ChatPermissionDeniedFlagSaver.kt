/*
 * Confirm-dialog action that stores IMChatPermissionsDenied as "1" in the chat activity's
 * preferences, ignoring the dialog itself.
 */
package com.quaritix.gphmart.im

import com.quaritix.reslib.utils.PrefUtils
import com.quaritix.reslib.widget.ConfirmDialog

internal class ChatPermissionDeniedFlagSaver(private val activity: IMChatActivity) : (ConfirmDialog) -> Unit {
    override fun invoke(dialog: ConfirmDialog) {
        PrefUtils.put(activity, "IMChatPermissionsDenied", "1")
    }
}
