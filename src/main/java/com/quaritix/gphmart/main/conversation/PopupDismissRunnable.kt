package com.quaritix.gphmart.main.conversation

/**
 * Dismisses whichever popup the fragment holds when this runs. Each new menu cancels the pending
 * run and schedules it again.
 */
class PopupDismissRunnable(private val fragment: ConversationFragment) : Runnable {
    override fun run() {
        if (fragment.popupWindow != null) {
            fragment.popupWindow!!.dismiss()
        }
    }
}
