/*
 * Login listener that, on failure, toasts the message using the handler's loginHandler application
 * context, and passes success messages to AdLogger.logError.
 */
package com.quaritix.gphmart.login

import com.quaritix.gphmart.AdLogger
import com.quaritix.reslib.utils.ToastHelper

internal class MartLoginResultAction(
    private val handler: ImLoginResponseHandler
) : (Boolean, String) -> Unit {
    override fun invoke(success: Boolean, msg: String) {
        if (!success){
            ToastHelper.showToast(handler.loginHandler.appContext, msg)
        }else{
            AdLogger.logError(msg)
        }
    }
}
