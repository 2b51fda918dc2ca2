/*
 * Confirm-dialog action that records IMChatPermissionsDenied as "1" in the chat activity's
 * preferences, whatever dialog triggered it.
 */
package com.quaritix.gphmart.im

import com.quaritix.reslib.utils.PrefUtils
import com.quaritix.reslib.widget.ConfirmDialog

internal class ChatPermissionDeniedFlagSetter(private val activity: IMChatActivity) : (ConfirmDialog) -> Unit {
    override fun invoke(dialog: ConfirmDialog) {
        PrefUtils.put(activity, "IMChatPermissionsDenied", "1")
    }
}
