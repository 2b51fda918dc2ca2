/*
 * Click handler that ignores the view and submits the fragment's login.
 */
package com.quaritix.gphmart.login.password

import android.view.View

internal class DelegateClickLambda(private val fragment: LoginPwdFragment) {
    suspend operator fun invoke(it: View?) {
        fragment.submitLogin()
    }
}
