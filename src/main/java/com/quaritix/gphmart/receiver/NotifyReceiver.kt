/*
 * Handles JPush broadcast intents by dispatching on the intent action. For custom messages and
 * received notifications, saveClickInfo parses the JSON extra and stores clickType and clickUrl
 * through PrefUtils. A later notification-opened broadcast reads those stored values back and, for
 * a matching type, starts BillDetailActivity. A click therefore acts on whatever the most recent
 * message or notification with a parsable extra saved, not on the opened notification's own
 * extras. All other actions are only logged.
 */
package com.quaritix.gphmart.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.quaritix.gphmart.main.home.detail.BillDetailActivity
import com.quaritix.reslib.utils.PrefUtils
import org.json.JSONException
import org.json.JSONObject

class NotifyReceiver : BroadcastReceiver() {
    /**
     * Set by saveClickInfo just before being stored; the click branch reads from PrefUtils, not
     * from these fields.
     */
    private var clickType: String? = null
    private var clickUrl: String? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null && intent != null) {

            try {

                val bundle: Bundle? = intent.extras
                // The extras bundle must be non-null; a missing bundle throws here, the handler
                // below catches it, and no branch runs.
                Log.d(TAG, "[NotifyReceiver] onReceive - " + intent.action + ", extras: " + this.buildExtrasString(bundle!!))
                if ("cn.jpush.android.intent.REGISTRATION" == intent.action) {
                    val regId = bundle.getString("cn.jpush.android.REGISTRATION_ID")
                    Log.d(TAG, "[NotifyReceiver] 接收Registration Id : " + regId!!)

                } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED" == intent.action) {
                    Log.d(TAG, "[NotifyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE")!!)
                    saveClickInfo(context, bundle)

                } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent.action) {
                    Log.d(TAG, "[NotifyReceiver] 接收到推送下来的通知")
                    val notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID")
                    saveClickInfo(context, bundle)
                    Log.d(TAG, "[NotifyReceiver] 接收到推送下来的通知的ID: $notificationId")

                } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action) {
                    Log.d(TAG, "[NotifyReceiver] 用户点击打开了通知")

                    //可以从本地存储中获取extra信息
                    val clickType = PrefUtils.get(
                        context,
                        "ClickType",
                        ""
                    )!!.toString()
                    val clickUrl = PrefUtils.get(
                        context,
                        "ClickUrl",
                        ""
                    )!!.toString()

                    Log.d(TAG, "[NotifyReceiver] ClickType=$clickType    ClickUrl=$clickUrl")
                    // Only type "11" with a non-empty clickUrl starts an activity, passing
                    // clickUrl as its extra; other types, or "11" with an empty url, do nothing.
                    // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a receiver's
                    // context, not an activity.
                    when (clickType) {
                        "11" -> if (clickUrl.length > 0) {
                            context.startActivity(
                                Intent(context, BillDetailActivity::class.java)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra("gphmart_BillDetailActivity_KEY_ORDER_NO", clickUrl)
                            )
                        }
                    }
                } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK" == intent.action) {
                    Log.d(TAG, "[NotifyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA")!!)

                } else if ("cn.jpush.android.intent.CONNECTION" == intent.action) {
                    val connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false)
                    Log.w(TAG, "[NotifyReceiver]" + intent.action + " connected state change to " + connected)

                } else {
                    Log.d(TAG, "[NotifyReceiver] Unhandled intent - " + intent.action!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    // 打印所有的 intent extra 数据
    private fun buildExtrasString(bundle: Bundle): String {
        val sb = StringBuilder()
        // Each key is formatted by its known type: the notification id as an int, the connection
        // flag as a boolean, the extra as one line per JSON field, and anything else through the
        // generic get.
        for (key in bundle.keySet()) {
            if (key == "cn.jpush.android.NOTIFICATION_ID") {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key))
            } else if (key == "cn.jpush.android.CONNECTION_CHANGE") {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
            } else if (key == "cn.jpush.android.EXTRA") {
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i(TAG, "This message has no Extra data")
                    // An empty or missing extra adds nothing and moves on to the next key.
                    continue
                }

                try {
                    val json = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
                    val keys = json.keys()

                    while (keys.hasNext()) {
                        val myKey = keys.next()
                        sb.append(
                            "\nkey:" + key + ", value: [" +
                                    myKey + " - " + json.optString(myKey) + "]"
                        )
                    }
                } catch (e: JSONException) {
                    Log.e(TAG, "Get message extra JSON error!")
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key))
            }
        }
        return sb.toString()
    }

    private fun saveClickInfo(context: Context, bundle: Bundle) {
        val extraStr = bundle.getString("cn.jpush.android.EXTRA")
        Log.e("EXTRA_EXTRA", extraStr)
        // With no extra, the click values stored earlier are left as they were.
        if (extraStr == null || extraStr.length == 0) return

        try {
            val extraJson = JSONObject(extraStr)
            // optString returns an empty string for a missing field, so an extra without clickType
            // overwrites the stored type with empty, and that value later matches no click case.
            clickType = extraJson.optString("clickType")
            clickUrl = extraJson.optString("clickUrl")
            PrefUtils.put(
                context,
                "ClickType",
                clickType)
            PrefUtils.put(
                context,
                "ClickUrl",
                clickUrl)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    companion object {
        private const val TAG = "JIGUANG-Notify"
    }
}
