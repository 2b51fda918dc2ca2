/*
 * Handles a click that opens the agreement page in WebActivity with a fixed title and URL when a
 * network is connected, and otherwise shows the no-network toast through the fragment.
 */
package com.quaritix.gphmart.login.password

import android.view.View
import com.quaritix.gphmart.R
import com.quaritix.gphmart.login.WebActivity
import com.quaritix.reslib.utils.NetworkUtils
import org.jetbrains.anko.startActivity

internal class AgreementLinkLambda(private val fragment: LoginPwdFragment) {
    suspend operator fun invoke(it: View?) {
        // These strings are only intent extra keys; anko's startActivity turns each pair into an
        // extra.
        val title = "com.quaritix.gph.main.mine.activity.WebActivity.agreement_title"
        val url = "com.quaritix.gph.main.mine.activity.WebActivity.agreement_url"
        // The !! throws if the fragment is detached when this runs.
        val activity = fragment.activity!!
        if (!NetworkUtils.isNetworkConnected(activity)) {
            fragment.showToast(fragment.resources.getString(R.string.str_no_network))
        } else {
            fragment.requireActivity().startActivity<WebActivity>(
                title to "注册协议",
                url to "http://app.shop.example/agreement/PActAndRule.html")
        }
    }
}
