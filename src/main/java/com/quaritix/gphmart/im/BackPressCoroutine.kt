/*
 * Handles a suspend invocation by sending the conversation activity a back press.
 */
package com.quaritix.gphmart.im

import android.view.View
import kotlinx.coroutines.CoroutineScope

class BackPressCoroutine(private val activity: IMConversationActivity) {
    suspend fun invoke(scope: CoroutineScope, view: View?) {
        activity.onBackPressed()
    }
}
