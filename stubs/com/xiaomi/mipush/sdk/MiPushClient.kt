// Stand-in for the Xiaomi push SDK's client (com.xiaomi.mipush.sdk.MiPushClient): no push server; not the real SDK.
package com.xiaomi.mipush.sdk

import android.content.Context
import android.content.Intent
import java.util.UUID

/**
 * registerPush answers as the push server would: the app's PushMessageReceiver gets
 * "com.xiaomi.mipush.RECEIVE_MESSAGE" with type "register_result", command "register", arguments [regId]
 * (one stable id per install) and resultCode 0.
 */
object MiPushClient {
    fun registerPush(context: Context, appId: String, appKey: String) {
        val prefs = context.getSharedPreferences("mipush_stub", Context.MODE_PRIVATE)
        val regId = prefs.getString("reg_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("reg_id", it).apply() }
        context.sendBroadcast(Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.packageName)
            .putExtra("type", "register_result").putExtra("command", "register")
            .putStringArrayListExtra("arguments", arrayListOf(regId)).putExtra("resultCode", 0L))
    }
}
