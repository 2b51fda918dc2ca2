package com.quaritix.gphmart.helper

import com.quaritix.gphmart.im.IMChatActivity

/**
 * Retries what the chat screen needs from the user: asks again for the media permissions.
 */
object ChatRetryHelper {
    fun retry(activity: IMChatActivity) {
        activity.requestMediaPermissions()
    }
}
