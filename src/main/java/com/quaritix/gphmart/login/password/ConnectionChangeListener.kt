/*
 * Ignores both arguments and re-pushes the fragment's registration id on every connection change.
 */
package com.quaritix.gphmart.login.password

internal class ConnectionChangeListener(private val fragment: LoginPwdFragment) : (Boolean, String) -> Unit {
    override fun invoke(connected: Boolean, message: String) {
        fragment.pushRegistrationId()
    }
}
