// Stand-in for the vivo push SDK's client (com.vivo.push.PushClient): no push server; not the real SDK.
package com.vivo.push

import android.content.Context
import android.content.Intent
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import java.util.UUID

/**
 * initialize answers as the push server would: the app's OpenClientPushMessageReceiver gets
 * "com.vivo.pushclient.action.RECEIVE" with type "reg_id" and extra "reg_id", one stable id per install.
 */
class PushClient private constructor(private val context: Context) {

    fun initialize() {
        val prefs = context.getSharedPreferences("vivopush_stub", Context.MODE_PRIVATE)
        val regId = prefs.getString("reg_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("reg_id", it).apply() }
        context.sendBroadcast(Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE).setPackage(context.packageName)
            .putExtra("type", "reg_id").putExtra("reg_id", regId))
    }

    companion object {
        fun getInstance(context: Context): PushClient = PushClient(context.applicationContext)
    }
}
