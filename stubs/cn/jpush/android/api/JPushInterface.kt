// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): no push server; not the real SDK.
package cn.jpush.android.api

import android.content.Context
import android.content.Intent
import android.util.Log
import java.util.UUID

/**
 * init hands this install's registration id to the app's JPush receiver as the broadcast
 * "cn.jpush.android.intent.REGISTRATION" with extra "cn.jpush.android.REGISTRATION_ID".
 * An incoming push is the receiver's own JPush broadcast, sent by a test or tool:
 * "cn.jpush.android.intent.MESSAGE_RECEIVED" (extras "cn.jpush.android.MESSAGE", "cn.jpush.android.EXTRA" = JSON),
 * "cn.jpush.android.intent.NOTIFICATION_RECEIVED" (extra "cn.jpush.android.EXTRA"),
 * "cn.jpush.android.intent.NOTIFICATION_OPENED".
 */
object JPushInterface {
    private var debugMode = false

    fun setDebugMode(debug: Boolean) {
        debugMode = debug
    }

    fun init(context: Context) {
        val id = getRegistrationID(context)
        if (debugMode) Log.d("JPush", "init, registration id $id")
        context.sendBroadcast(Intent("cn.jpush.android.intent.REGISTRATION").setPackage(context.packageName)
            .putExtra("cn.jpush.android.REGISTRATION_ID", id))
    }

    /** The same id for every call on this install; "" without a context. */
    fun getRegistrationID(context: Context?): String {
        val prefs = context?.getSharedPreferences("jpush_stub", Context.MODE_PRIVATE) ?: return ""
        return prefs.getString("registration_id", null)
            ?: UUID.randomUUID().toString().replace("-", "").also { prefs.edit().putString("registration_id", it).apply() }
    }
}
