/*
 * Result callback that toasts msg only when status is false. It then opens LoginActivity if the
 * network is available, or shows a no-network toast otherwise, and finishes the host activity in
 * either case.
 */
package com.quaritix.gphmart.main.mine

import com.quaritix.gphmart.R
import com.quaritix.gphmart.login.LoginActivity
import com.quaritix.reslib.utils.NetworkUtils
import org.jetbrains.anko.internals.AnkoInternals

internal class LoginCallback(private val host: MineFragment) : (Boolean, String) -> Unit {
    override fun invoke(status: Boolean, msg: String) {
        if (!status) {
            host.showToast(msg)
        }
        val pairs = arrayOf<Pair<String, Any?>>()
        if (!NetworkUtils.isNetworkAvailable(host.activity!!)) {
            host.showToast(host.resources.getString(R.string.str_no_network))
        } else {
            AnkoInternals.internalStartActivity(host.requireActivity(), LoginActivity::class.java, pairs)
        }
        // This runs after both branches, so the activity closes whether or not LoginActivity was
        // started.
        host.activity?.finish()
    }
}
