package com.quaritix.gphmart.login.password

import android.view.View
import android.widget.EditText
import com.quaritix.gphmart.R

internal class SavePasswordBackLambda(private val fragment: LoginPwdFragment) {
    suspend operator fun invoke(it: View?) {
        // The typed phone number goes to LoginVcodeFragment before the back press removes this view.
        fragment.requireView().findViewById<EditText>(R.id.et_login_pwd_phone).let { phone ->
            LoginVcodeFragment.mPhoneNumber = phone.text.toString()
        }
        fragment.activity?.onBackPressed()
    }
}
