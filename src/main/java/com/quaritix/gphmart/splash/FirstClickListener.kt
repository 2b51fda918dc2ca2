/*
 * Click listener that closes the splash activity whichever view is clicked.
 */
package com.quaritix.gphmart.splash

import android.view.View

internal class FirstClickListener(private val activity: SplashActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.closeActivity()
    }
}
