/*
 * Click handler that ignores the view and calls host.requestLoginAction.
 */
package com.quaritix.gphmart.main.mine

import android.view.View

internal class LogoutClickHandler(private val host: MineFragment) : (View?) -> Unit {
    override fun invoke(v: View?) {
        host.requestLoginAction()
    }
}
