package com.quaritix.gphmart.login.password

import android.os.Handler
import android.os.Message
import com.quaritix.gphmart.BaseFragment
import com.quaritix.gphmart.c.BackStackCallback
import java.lang.ref.WeakReference

class VcodeFragment : BaseFragment(), BackStackCallback {

    companion object {
        const val WHAT_PRINT_TEXT = 0x0101
        var mPhoneNumber: String = ""
    }

    /**
     * Counts down from 59 to 0, one tick per second. Example: tick 1 passes 59, tick 60 passes 0,
     * tick 61 stops and resets. The fragment is held weakly, so a pending message does not keep it
     * alive.
     */
    class CountdownHandler(fragment: BackStackCallback) : Handler() {

        private val viewRef = WeakReference(fragment)

        private var count = 0

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val frag = viewRef.get() ?: return
            when (msg?.what) {
                WHAT_PRINT_TEXT -> {
                    // When canGoBack() is true, the countdown stops and the next start begins
                    // again from 59.
                    if (frag.canGoBack()) {
                        count = 0
                    } else {
                        if (++count > 60) {
                            count = 0
                        } else {
                            frag.navigateTo(60 - count)
                            sendEmptyMessageDelayed(WHAT_PRINT_TEXT, 1000L)
                        }
                    }
                }
            }
        }
    }
}
