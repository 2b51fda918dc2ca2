/*
 * Writes error messages to Android's log under a fixed tag, prefixed with "Log:".
 */
package com.quaritix.gphmart

import android.util.Log

object AdLogger {
    fun logError(str: String) {
        Log.e("广告安装", "Log:$str")
    }
}
