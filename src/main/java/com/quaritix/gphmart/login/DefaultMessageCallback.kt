/*
 * Ignores the success flag and passes every message to AdLogger.logError.
 */
package com.quaritix.gphmart.login

import com.quaritix.gphmart.AdLogger

internal object DefaultMessageCallback : (Boolean, String) -> Unit {
    override fun invoke(success: Boolean, msg: String) {
        AdLogger.logError(msg)
    }
}
