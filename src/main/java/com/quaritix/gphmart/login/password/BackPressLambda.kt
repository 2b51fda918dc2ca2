/*
 * Click handler forwarding to the host activity's back press, if attached.
 */
package com.quaritix.gphmart.login.password

import android.view.View

class BackPressLambda(private val fragment: LoginPwdFragment) {
    suspend operator fun invoke(it: View?) {
        fragment.activity?.onBackPressed()
    }
}
