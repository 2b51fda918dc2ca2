/*
 * Runs the whole app in Robolectric and checks it from outside. IM events are injected through
 * ImServer, and push intents through broadcasts or by starting IMHmsService. Results are read from
 * shadows of the notification manager, toasts, preferences and the next started activity.
 * Receivers and posted work run only when the main looper is idled, so each delivery helper idles
 * before the assertions.
 */
package com.quaritix.gphmart

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import cn.jpush.android.api.JPushInterface
import com.quaritix.gphmart.im.IMConversationActivity
import com.quaritix.gphmart.login.LoginActivity
import com.quaritix.gphmart.main.MainActivity
import com.quaritix.gphmart.main.home.detail.BillDetailActivity
import com.quaritix.gphmart.receiver.PushTokenManager
import com.quaritix.gphmart.service.IMHmsService
import com.quaritix.reslib.utils.PrefUtils
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMManager
import com.tencent.qcloud.tim.uikit.ImServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast

/**
 * The app start (BaseApplication) with its IM listeners, and the pushes: JPush's click to
 * an order, the vendor tokens uploaded to IM only while logged in, the vendor notification clicks.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartPushTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs every message due on the main looper, broadcast deliveries included.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun newImMessageShowsNotificationThatOpensMain() {
        // Robolectric builds the manifest's application before each test, so BaseApplication's
        // setup has already run.
        assertTrue(app is BaseApplication)
        assertTrue(JPushInterface.getRegistrationID(app).isNotEmpty())
        ImServer.deliver("buyer-7", "在吗")
        // single() also proves that exactly one notification was posted for the message.
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("新消息", shadowOf(notification).contentTitle)
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun forcedOfflineClearsCredentialsAndOpensLogin() {
        PrefUtils.put(app, "token", "tk")
        PrefUtils.put(app, "imAccount", "mart-1")
        PrefUtils.put(app, "imSig", "sig")
        TestSupport.imLogin("mart-1")
        ImServer.forceOffline()
        idle()
        // A removed key would return the default "x", so "" shows each value was overwritten with
        // empty text.
        assertEquals("", PrefUtils.get(app, "token", "x").toString())
        assertEquals("", PrefUtils.get(app, "imAccount", "x").toString())
        assertEquals("", PrefUtils.get(app, "imSig", "x").toString())
        assertEquals("您的帐号已在其它设备登录", ShadowToast.getTextOfLatestToast())
        // nextStartedActivity also takes the intent off the shadow's queue.
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    private fun jpush(action: String, extra: String? = null) {
        // Setting the package makes the broadcast reach the app's own receivers; extra may be
        // null.
        app.sendBroadcast(Intent("cn.jpush.android.intent.$action").setPackage(app.packageName)
            .putExtra("cn.jpush.android.MESSAGE", "m").putExtra("cn.jpush.android.EXTRA", extra))
        idle()
    }

    @Test
    fun jpushClickOpensTheOrderOnlyForType11() {
        jpush("MESSAGE_RECEIVED", """{"clickType":"11","clickUrl":"NO20240001"}""")
        // The open intent carries no extra, so the order comes from the message received before
        // it.
        jpush("NOTIFICATION_OPENED")
        val started = shadowOf(app).nextStartedActivity
        assertEquals(BillDetailActivity::class.java.name, started.component!!.className)
        assertEquals("NO20240001", started.getStringExtra(BillDetailActivity.KEY_ORDER_NO))

        jpush("NOTIFICATION_RECEIVED", """{"clickType":"12","clickUrl":"https://x.example"}""")
        jpush("NOTIFICATION_OPENED")
        // Type 12 starts nothing; the earlier start was already taken off the queue above.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /** Each vendor's token reaches IM only while an IM user is logged in; its notification click opens the conversations. */
    @Test
    fun vendorTokensUploadOnlyWhenLoggedIn() {
        // Each entry holds the manufacturer, the buzid IM should store, and a builder for that
        // vendor's token intent; two of the vendors expect 0.
        val vendors = listOf(
            Triple("Xiaomi", 8216L, { t: String -> Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("type", "register_result")
                .putExtra("command", "register").putStringArrayListExtra("arguments", arrayListOf(t)).putExtra("resultCode", 0L) }),
            Triple("Meizu", 0L, { t: String -> Intent("com.meizu.flyme.push.intent.REGISTER.FEEDBACK").putExtra("push_id", t) }),
            Triple("vivo", 0L, { t: String -> Intent("com.vivo.pushclient.action.RECEIVE").putExtra("type", "reg_id").putExtra("reg_id", t) }),
            Triple("Huawei", 8217L, { t: String -> Intent("com.huawei.push.action.MESSAGING_EVENT").putExtra("type", "new_token").putExtra("token", t) }))
        for ((brand, buzid, tokenIntent) in vendors) {
            ShadowBuild.setManufacturer(brand)
            // Logging out of IM and clearing the cached token gives each vendor a clean logged-out
            // start.
            TIMManager.getInstance().logout(object : TIMCallBack {
                override fun onError(code: Int, desc: String?) {}
                override fun onSuccess() {}
            })
            PushTokenManager.instance.pushToken = null
            val before = TIMManager.getInstance().pushToken
            deliver(tokenIntent("$brand-token-1"))
            // Identity check: a token that arrives while logged out leaves IM's push token object
            // untouched.
            assertTrue(brand, TIMManager.getInstance().pushToken === before)

            TestSupport.imLogin("mart-1")
            deliver(tokenIntent("$brand-token-2"))
            // After login, the new token reaches IM along with the vendor's buzid.
            assertEquals(brand, "$brand-token-2", TIMManager.getInstance().pushToken!!.token)
            assertEquals(brand, buzid, TIMManager.getInstance().pushToken!!.buzid)
        }
        // With the manufacturer unknown, the click handling is shown not to depend on the brand.
        ShadowBuild.setManufacturer("unknown")
        for (click in listOf(Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("type", "notification_clicked"),
                Intent("com.meizu.flyme.push.intent.MESSAGE").putExtra("type", "notification_clicked"),
                Intent("com.vivo.pushclient.action.RECEIVE").putExtra("type", "notification_clicked"))) {
            deliver(click)
            assertEquals(click.action, IMConversationActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
    }

    private fun deliver(intent: Intent) {
        // The messaging-event token arrives through a service, so the service is built and started
        // directly; all the other intents are broadcasts.
        if (intent.action == "com.huawei.push.action.MESSAGING_EVENT") {
            Robolectric.buildService(IMHmsService::class.java, intent).create().startCommand(0, 1)
        } else {
            app.sendBroadcast(intent.setPackage(app.packageName))
        }
        idle()
    }
}
