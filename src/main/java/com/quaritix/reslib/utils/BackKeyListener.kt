/*
 * Key listener that dismisses the shared waiting dialog on the back key if it is showing, then
 * returns false so the event is not consumed.
 */
package com.quaritix.reslib.utils

import android.content.DialogInterface
import android.view.KeyEvent

internal object BackKeyListener : DialogInterface.OnKeyListener {

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val waitingDialog = WaitingDialogManager.getWaitingDialog()!!
            if (waitingDialog.isShowing) {
                WaitingDialogManager.getWaitingDialog()!!.dismiss()
            }
        }
        return false
    }
}
