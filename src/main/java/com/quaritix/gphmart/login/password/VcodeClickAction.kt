/*
 * Coroutine click handler that ignores its scope and view and calls the host's submitVcode.
 */
package com.quaritix.gphmart.login.password

import android.view.View
import kotlinx.coroutines.CoroutineScope

internal class VcodeClickAction(private val host: LoginVcodeFragment) {
    suspend operator fun invoke(scope: CoroutineScope, it: View?) {
        host.submitVcode()
    }
}
