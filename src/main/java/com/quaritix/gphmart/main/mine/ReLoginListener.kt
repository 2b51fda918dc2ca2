/*
 * Dialog listener that ignores the dialog. It opens LoginActivity without extras when the network
 * is available, and otherwise shows a no-network toast. Unlike LoginCallback, it never finishes
 * the activity.
 */
package com.quaritix.gphmart.main.mine

import com.quaritix.gphmart.R
import com.quaritix.gphmart.login.LoginActivity
import com.quaritix.reslib.utils.NetworkUtils
import com.quaritix.reslib.widget.ConfirmDialog
import org.jetbrains.anko.internals.AnkoInternals

internal class ReLoginListener(private val host: MineFragment) : (ConfirmDialog) -> Unit {

    override fun invoke(v: ConfirmDialog) {
        val pairs = arrayOf<Pair<String, Any?>>()
        // host.activity!! throws if the fragment is detached.
        if (!NetworkUtils.isNetworkAvailable(host.activity!!)) {
            host.showToast(host.resources.getString(R.string.str_no_network))
        } else {
            AnkoInternals.internalStartActivity(host.requireActivity(), LoginActivity::class.java, pairs)
        }
    }
}
