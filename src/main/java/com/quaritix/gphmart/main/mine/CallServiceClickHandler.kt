package com.quaritix.gphmart.main.mine

import android.view.View

/**
 * Forwards every click to host.showCallServiceDialog; the clicked view is ignored.
 */
internal class CallServiceClickHandler(private val host: MineFragment) : (View?) -> Unit {
    override fun invoke(v: View?) {
        host.showCallServiceDialog()
    }

}
