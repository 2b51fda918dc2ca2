/*
 * Click listener that calls the splash activity's onPactAgreed for any clicked view.
 */
package com.quaritix.gphmart.splash

import android.view.View

internal class SecondClickListener(private val activity: SplashActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.onPactAgreed()
    }
}
