/*
 * Dialog callback that ignores the dialog it is given and asks the splash activity to download
 * from the update bean's URL.
 */
package com.quaritix.gphmart.splash

import com.quaritix.reslib.data.model.UpdateCheckerBean
import com.quaritix.reslib.widget.ConfirmDialog

internal class DownloadUpdateLambda(
    private val activity: SplashActivity,
    private val updateCheckerBean: UpdateCheckerBean
) : (ConfirmDialog) -> Unit {

    override fun invoke(it: ConfirmDialog) {
        activity.startDownload(updateCheckerBean.data.downloadUrl)
    }
}
