package com.quaritix.reslib.utils

import android.content.Context
import android.widget.Toast
import com.quaritix.reslib.R

object ToastHelper {

    private var currentToast: Toast? = null

    fun showNoNetworkToast(context: Context?) {
        // Uses a fixed text when there is no context to read the string resource from; showToast
        // then has nothing to show it on.
        val text = context?.getString(R.string.str_no_network) ?: "网络异常"
        showToast(context, text)
    }

    fun showToast(context: Context?, text: String) {
        // A toast needs a context, so without one nothing is shown.
        context ?: return
        // Cancels the earlier toast so quick calls replace it instead of queuing.
        if (currentToast != null) {
            currentToast!!.cancel()
        }
        currentToast = Toast.makeText(context, text, Toast.LENGTH_LONG)
        currentToast?.show()
    }
}
