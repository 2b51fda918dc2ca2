/*
 * Posts a notification with a title and text and, when a class is given, a tap action that opens
 * that activity in a new task. On Android O and above it first creates a high-importance channel
 * and builds against it; below O it uses the channel-less builder. Every call uses id 666, so a
 * new notification replaces any earlier one still shown.
 */
package com.quaritix.reslib.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.quaritix.reslib.R

object NotificationHelper {

    /*发送推送通知*/
    fun showNotification(context: Context, title: String, msg: String, c: Class<*>?) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var builder: Notification.Builder = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Notification.Builder(context)
        } else {
            val channel = NotificationChannel(
                    "com.quaritix.gph.id",
                    "com.example.gph.name",
                    NotificationManager.IMPORTANCE_HIGH
            )
            // Recreating an existing channel id is allowed, so this can run on every call.
            manager.createNotificationChannel(channel)
            Notification.Builder(context, channel.id)
        }
        builder.setSmallIcon(R.drawable.login_btn_close)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setShowWhen(true)
        if (c != null) {
            builder.setContentIntent(buildContentIntent(context, c))
        }
        manager.notify(666, builder.build())
    }

    /*返回当前意图*/
    private fun buildContentIntent(context: Context, c: Class<*>) : PendingIntent {
        //当点击消息时就触发这个Intent
        val intent = Intent(context, c).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Request code 0 and flags 0 are used for every target class.
        return PendingIntent.getActivity(context, 0, intent, 0)
    }
}
