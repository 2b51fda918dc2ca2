/*
 * Click handler that opens AboutUsActivity with no extras when the network is available, and
 * otherwise shows a no-network toast.
 */
package com.quaritix.gphmart.main.mine

import android.view.View
import com.quaritix.gphmart.R
import com.quaritix.reslib.utils.NetworkUtils
import org.jetbrains.anko.internals.AnkoInternals

internal class AboutUsClickHandler(private val host: MineFragment) : (View?) -> Unit {
    override fun invoke(v: View?) {
        val pairs = arrayOf<Pair<String, Any?>>()
        // Both host.activity!! and requireActivity throw if the fragment is not attached.
        if (!NetworkUtils.isNetworkAvailable(host.activity!!)) {
            host.showToast(host.resources.getString(R.string.str_no_network))
        } else {
            AnkoInternals.internalStartActivity(host.requireActivity(), AboutUsActivity::class.java, pairs)
        }
    }
}
