/*
 * Keeps one shared waiting dialog and lets callers show, dismiss and query it. showWaitingDialog
 * dismisses any dialog already showing, then always builds a new cancelable one for the given
 * context and attaches the back-key listener, which reads the dialog back from this object.
 */
package com.quaritix.reslib.utils

import android.annotation.SuppressLint
import android.content.Context
import com.quaritix.reslib.R

object WaitingDialogManager {

    @SuppressLint("StaticFieldLeak")
    private var waitingDialog: WaitingDialog? = null

    fun getWaitingDialog() : WaitingDialog? {
        return waitingDialog
    }

    fun dismissWaitingDialog() {
        try {
            if (waitingDialog == null) {
                return
            }
            if (waitingDialog!!.isShowing) {
                waitingDialog!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun isWaitingDialogShowing(): Boolean {
        return if (waitingDialog != null) {
            waitingDialog!!.isShowing
        } else false
    }

    fun showWaitingDialog(context: Context) {
        try {
            try {
                if (isWaitingDialogShowing()) {
                    dismissWaitingDialog()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } finally {
            // Because this is in the finally block, the new dialog is created even if dismissing
            // the old one threw.
            waitingDialog = WaitingDialog(context, R.style.WaitingLayer)
            waitingDialog?.setCancelable(true) // 可以用“返回键”取消

            waitingDialog?.show()

            waitingDialog?.setOnKeyListener(BackKeyListener)
        }
    }
}
