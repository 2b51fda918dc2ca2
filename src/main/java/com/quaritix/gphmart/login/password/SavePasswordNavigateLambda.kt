/*
 * Saves the typed phone number into LoginVcodeFragment's shared mPhoneNumber, then adds a new
 * LoginVcodeFragment; the add is skipped when navigator is null.
 */
package com.quaritix.gphmart.login.password

import android.view.View
import android.widget.EditText
import com.quaritix.gphmart.R

internal class SavePasswordNavigateLambda(private val fragment: LoginPwdFragment) {
    suspend operator fun invoke(it: View?) {
        fragment.requireView().findViewById<EditText>(R.id.et_login_pwd_phone).let { phone ->
            LoginVcodeFragment.mPhoneNumber = phone.text.toString()
        }
        fragment.navigator?.addFragment(LoginVcodeFragment())
    }
}
