/*
 * Drops the success flag and hands every message to AdLogger.logError.
 */
package com.quaritix.gphmart.login

import com.quaritix.gphmart.AdLogger

internal object DefaultMessageListener : (Boolean, String) -> Unit {
    override fun invoke(success: Boolean, msg: String) {
        AdLogger.logError(msg)
    }
}
