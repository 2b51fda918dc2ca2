/*
 * Dismisses the conversation activity's popup window when run, and does nothing if none exists.
 */
package com.quaritix.gphmart.im

internal class PopupDismissRunnable(private val activity: IMConversationActivity) : Runnable {
    override fun run() {
        val window = IMConversationActivity.getPopupWindow(activity)
        if (window != null) {
            window.dismiss()
        }
    }
}
