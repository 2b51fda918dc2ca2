package com.quaritix.reslib.utils

import android.view.View
import android.view.Window

/**
 * Lays the page out over the whole window, under the status bar; each screen calls it under its
 * own name.
 */
object WindowUtils {

    fun setWindow(window: Window) {
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    fun setupWindow(window: Window) = setWindow(window)

    fun configure(window: Window) = setWindow(window)

    fun setFullScreen(window: Window) = setWindow(window)

    fun setWindowFlags(window: Window) = setWindow(window)

    fun applyTranslucent(window: Window) = setWindow(window)
}
