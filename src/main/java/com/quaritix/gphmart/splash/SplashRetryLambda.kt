package com.quaritix.gphmart.splash

import com.quaritix.reslib.widget.ConfirmDialog

internal class SplashRetryLambda(private val activity: SplashActivity) : (ConfirmDialog) -> Unit {

    /**
     * Asks for the permission again, then marks it as requested.
     */
    override fun invoke(it: ConfirmDialog) {
        activity.requestNotifyPermission()
        activity.setNotifyPermissionRequested(true)
    }
}
