package com.quaritix.gphmart.splash

import com.quaritix.reslib.utils.PrefUtils
import com.quaritix.reslib.widget.ConfirmDialog

/**
 * Runs when the notification prompt is dismissed. It stores the flag before continuing, so the
 * value is already saved when checkNotifyP runs.
 */
internal class NotifyPermissionLambda(private val activity: SplashActivity) : (ConfirmDialog) -> Unit {

    override fun invoke(it: ConfirmDialog) {
        PrefUtils.putString(activity, "SplashActivityNotifyP", "1")
        activity.showRationaleMessage("通知可在设置页面开启")
        activity.checkNotifyP()
    }
}
