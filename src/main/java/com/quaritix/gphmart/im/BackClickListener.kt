/*
 * Click handler that closes its IMChatActivity on any click, whatever the view.
 */
package com.quaritix.gphmart.im

import android.view.View

class BackClickListener(private val activity: IMChatActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
