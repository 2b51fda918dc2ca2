// Stand-in for the Meizu push SDK's registration (com.meizu.cloud.pushsdk.PushManager): no push server; not the real SDK.
package com.meizu.cloud.pushsdk

import android.content.Context
import android.content.Intent
import java.util.UUID

/**
 * register answers as the push server would: the app's MzPushMessageReceiver gets
 * "com.meizu.flyme.push.intent.REGISTER.FEEDBACK" with extra "push_id", one stable id per install.
 */
object PushManager {
    fun register(context: Context, appId: String, appKey: String) {
        val prefs = context.getSharedPreferences("mzpush_stub", Context.MODE_PRIVATE)
        val pushId = prefs.getString("push_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("push_id", it).apply() }
        context.sendBroadcast(Intent(MzPushMessageReceiver.ACTION_REGISTER).setPackage(context.packageName)
            .putExtra("push_id", pushId))
    }
}
