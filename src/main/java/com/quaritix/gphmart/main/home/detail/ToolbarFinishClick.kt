/*
 * Finishes the given activity on any onClick call; the view argument is ignored and may be null.
 */
package com.quaritix.gphmart.main.home.detail

import android.view.View
import com.quaritix.gphmart.BaseActivity

class ToolbarFinishClick(private val activity: BaseActivity) {
    fun onClick(view: View?) {
        activity.finish()
    }
}
