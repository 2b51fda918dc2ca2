/*
 * Dialog dismiss listener that does nothing when the dialog closes.
 */
package com.quaritix.gphmart.splash

import android.content.DialogInterface

internal object DismissNoOpListener : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        // no-op
    }
}
