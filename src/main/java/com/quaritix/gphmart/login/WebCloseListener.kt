/*
 * Click handler that closes the given WebActivity by calling finish.
 */
package com.quaritix.gphmart.login

import android.view.View

internal class WebCloseListener(private val activity: WebActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.finish()
    }
}
