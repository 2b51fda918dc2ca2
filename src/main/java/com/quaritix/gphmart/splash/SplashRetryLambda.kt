package com.quaritix.gphmart.splash

import com.quaritix.reslib.widget.ConfirmDialog

internal class SplashRetryLambda(private val activity: SplashActivity) : (ConfirmDialog) -> Unit {

    /**
     * Opens the notification settings; onResume checks again on return.
     */
    override fun invoke(it: ConfirmDialog) {
        activity.openNotificationSettings()
        activity.recheckOnResume = true
    }
}
