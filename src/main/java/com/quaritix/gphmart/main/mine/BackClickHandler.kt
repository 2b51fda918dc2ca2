/*
 * Click handler that finishes the host fragment's activity and does nothing when the fragment is
 * detached.
 */
package com.quaritix.gphmart.main.mine

import android.view.View
import com.quaritix.gphmart.BaseFragment

class BackClickHandler(private val host: BaseFragment) : (View?) -> Unit {
    override fun invoke(v: View?) {
        host.activity?.finish()
    }

}
