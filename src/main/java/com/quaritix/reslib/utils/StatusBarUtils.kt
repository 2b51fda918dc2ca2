/*
 * All four aliases call setStatusBarTransparent, so a change there reaches every screen.
 */
package com.quaritix.reslib.utils

import android.app.Activity
import android.graphics.Color
import android.view.WindowManager

/**
 * Makes the status bar fully transparent; each screen calls it under its own name.
 */
object StatusBarUtils {

    fun setStatusBarTransparent(activity: Activity) {
        val window = activity.window
        // A translucent-status flag left set would keep the system scrim and ignore
        // statusBarColor.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // statusBarColor takes effect only while the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }

    fun setup(activity: Activity) = setStatusBarTransparent(activity)

    fun init(activity: Activity) = setStatusBarTransparent(activity)

    fun setTranslucent(activity: Activity) = setStatusBarTransparent(activity)

    fun applyStatusBar(activity: Activity) = setStatusBarTransparent(activity)
}
