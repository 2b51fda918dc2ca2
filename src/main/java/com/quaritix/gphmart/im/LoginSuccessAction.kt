/*
 * Runs after a successful IM login. It turns on auto-login and uploads the push token. It then
 * enables offline push with the device's default ringtone for one-to-one and group messages.
 * Finally it tells the login callback that the login succeeded. Every step reads
 * loginParams.context, not the passed Context.
 */
package com.quaritix.gphmart.im

import android.content.Context
import android.media.RingtoneManager
import com.quaritix.gphmart.receiver.PushTokenManager
import com.quaritix.reslib.utils.PrefUtils
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMOfflinePushSettings

internal class LoginSuccessAction(private val loginParams: MartLoginParams) : (Context) -> Unit {
    override fun invoke(ctx: Context) {
        PrefUtils.put(loginParams.context, Constants.AUTO_LOGIN, true)
        PushTokenManager.instance.uploadPushToken()
        val settings = TIMOfflinePushSettings()
        settings.isEnabled = true
        settings.setC2cMsgRemindSound(RingtoneManager.getActualDefaultRingtoneUri(loginParams.context, RingtoneManager.TYPE_RINGTONE))
        settings.setGroupMsgRemindSound(RingtoneManager.getActualDefaultRingtoneUri(loginParams.context, RingtoneManager.TYPE_RINGTONE))
        TIMManager.getInstance().setOfflinePushSettings(settings)
        loginParams.callback(true, "登录成功")
    }
}
