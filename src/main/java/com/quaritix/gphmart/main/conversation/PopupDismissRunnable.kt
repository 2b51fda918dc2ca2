package com.quaritix.gphmart.main.conversation

/**
 * Dismisses whichever popup the fragment holds when this runs. That may be a newer popup than the
 * one that scheduled it.
 */
class PopupDismissRunnable(private val fragment: ConversationFragment) : Runnable {
    override fun run() {
        if (fragment.popupWindow != null) {
            fragment.popupWindow!!.dismiss()
        }
    }
}
