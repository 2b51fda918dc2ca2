/*
 * Logs every IM result message under tag TIM; ok is ignored.
 */
package com.quaritix.gphmart

import android.util.Log

object ImLogSink : (Boolean, String) -> Unit {
    override operator fun invoke(ok: Boolean, msg: String) {
        Log.e("TIM", "IM $msg")
    }
}
