/*
 * Dialog callback that continues to the next page when the update bean's forceUpdate is 0 and
 * finishes the splash activity for any other value.
 */
package com.quaritix.gphmart.splash

import com.quaritix.reslib.data.model.UpdateCheckerBean
import com.quaritix.reslib.widget.ConfirmDialog

internal class ForceUpdateCheckLambda(
    private val activity: SplashActivity,
    private val updateCheckerBean: UpdateCheckerBean
) : (ConfirmDialog) -> Unit {

    override fun invoke(it: ConfirmDialog) {
        //强制更新点击取消时直接退出app
        if (updateCheckerBean.data.forceUpdate == 0) {
            activity.continueToNextPage()
            return
        }
        activity.finish()
    }
}
