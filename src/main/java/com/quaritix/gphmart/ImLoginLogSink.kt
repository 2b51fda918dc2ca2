/*
 * Logs each IM login result under tag TIM, ignoring ok.
 */
package com.quaritix.gphmart

import android.util.Log

object ImLoginLogSink : (Boolean, String) -> Unit {
    override operator fun invoke(ok: Boolean, msg: String) {
        Log.e("TIM", "IM $msg")
    }
}
