package com.quaritix.reslib.utils

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/**
 * The waiting layer: a dialog that shows only a spinner.
 */
class WaitingDialog(context: Context, theme: Int) : Dialog(context, theme) {
    init {
        setContentView(ProgressBar(context))
    }
}
