/*
 * Forced-logout callback that passes the login context to BaseApplication.handleForceOffline,
 * whatever success flag and message arrive.
 */
package com.quaritix.gphmart.im

import com.quaritix.gphmart.BaseApplication

internal class ForceLogoutAction(private val errorHandler: MartLoginErrorHandler) : (Boolean, String) -> Unit {
    override fun invoke(success: Boolean, message: String) {
        BaseApplication.handleForceOffline(errorHandler.loginParams.context)
    }
}
