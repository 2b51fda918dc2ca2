/*
 * Drives SplashActivity through first start, a later start with a saved session, the notification
 * settings fallback, the apk download, a forced update and offline start. On first start it shows
 * the pact, then the notification prompt, the storage permission, the update check and a timed
 * move to login. Tests read and change MallApiServer.seed, such as the version code or
 * forceUpdate, before building the activity. Time moves only through idleFor on the paused main
 * looper, which is how the delay to LoginActivity is measured in 1900 and 100 ms steps. shownHint
 * waits for a showing hint dialog by title, so the steps are checked in order.
 */
package com.quaritix.gphmart.splash

import com.quaritix.gphmart.TestSupport
import android.Manifest
import android.app.Dialog
import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import app.core.common.im.UserSigGenerator
import com.quaritix.gphmart.R
import com.quaritix.gphmart.f.PactDialog
import com.quaritix.gphmart.login.LoginActivity
import com.quaritix.gphmart.main.MainActivity
import com.quaritix.reslib.utils.DownloadService
import com.quaritix.reslib.utils.PrefUtils
import com.quaritix.stub.server.MallApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.zip.ZipFile

/** The splash screen from the pact to the next page, the update download, offline start. */
@RunWith(RobolectricTestRunner::class)
class SplashTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Order matters: the permission request is compared to this array element by element.
     */
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    @get:Rule
    val server = TestSupport.Server()

    /**
     * Advances the main looper clock by ms and runs what is due; idleFor(0) runs only tasks due
     * now.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun waitFor(done: () -> Boolean) = TestSupport.waitFor(0, done)

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Dialog.click(id: Int) {
        findViewById<TextView>(id).performClick()
        idleFor(0)
    }

    private fun shownHint(title: String): Dialog {
        // The ?. on findViewById skips dialogs without a hint title view, such as the pact or a
        // progress dialog, instead of throwing.
        waitFor { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<TextView>(R.id.tv_dialog_hint_title)?.text == title } == true }
        return ShadowDialog.getLatestDialog()
    }

    /** A later start: pact agreed, storage granted. */
    private fun startAgreed(): SplashActivity {
        // "yes" is the value agreeing to the pact stores, so the pact is skipped; storage is
        // granted up front so no permission request stops the flow.
        PrefUtils.put(app, "PAct", "yes")
        shadowOf(app).grantPermissions(*storage)
        return Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    }

    @Test
    fun firstStartPactThenPromptThenUpdateThenLoginAfterTwoSeconds() {
        // Notifications are off, so after the pact the notification prompt must appear.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleFor(0)
        val pact = ShadowDialog.getLatestDialog()
        assertTrue(pact is PactDialog && pact.isShowing)
        // Its side margin is a fraction of the screen width (16dp of it), not a pixel count.
        assertTrue(pact.window!!.attributes.horizontalMargin in 0.01f..0.1f)
        // No permission is requested until the pact is agreed.
        assertNull(shadowOf(splash).lastRequestedPermission)
        pact.click(R.id.tv_pact_yes)
        assertFalse(pact.isShowing)
        assertEquals("yes", PrefUtils.getString(app, "PAct", ""))

        val prompt = shownHint("提示")
        assertEquals("去开启", prompt.text(R.id.tv_dialog_hint_setting))
        prompt.click(R.id.tv_dialog_hint_cancel)
        // Cancelling the prompt stores "1" under this key and toasts where notifications can be
        // turned on.
        assertEquals("1", PrefUtils.getString(app, "SplashActivityNotifyP", "0"))
        assertEquals("通知可在设置页面开启", ShadowToast.getTextOfLatestToast())

        val asked = shadowOf(splash).lastRequestedPermission
        assertEquals(1008, asked.requestCode)
        assertEquals(storage.toList(), asked.requestedPermissions.toList())
        // Clears earlier starts so that nextStartedActivity below sees only what follows the
        // permission result.
        shadowOf(splash).clearNextStartedActivities()
        shadowOf(app).grantPermissions(*storage)
        // Robolectric records the request but does not answer it; the test grants both permissions
        // and calls the result itself with code 1008.
        splash.onRequestPermissionsResult(1008, storage, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))

        val update = shownHint("发现新版本")
        assertEquals(MallApiServer.seed.version.state, update.text(R.id.tv_dialog_hint_content))
        update.click(R.id.tv_dialog_hint_cancel)
        // Nothing starts after 1900 ms, and login starts by 2000 ms, which brackets the delay
        // after the update dialog is cancelled.
        idleFor(1900)
        assertNull(shadowOf(splash).nextStartedActivity)
        idleFor(100)
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)

        // A later start with a saved token and no newer version: no pact, no prompt, no dialog, MainActivity.
        MallApiServer.seed.version.vesionCode = "108"
        // A saved session (token and IM account, as login leaves them; a token alone is sent back to login).
        mapOf("token" to "tk-1001-7f3a9c", "imAccount" to "mart_1001", "imSig" to UserSigGenerator.genUserSig("mart_1001"))
            .forEach { (k, v) -> PrefUtils.put(app, k, v) }
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Each poll advances the clock 100 ms, letting timed steps run until the splash finishes.
        waitFor { idleFor(100); again.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun noNotificationSettingsScreenOpensTheAppDetailsInstead() {
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        PrefUtils.put(app, "PAct", "yes")
        // A device whose only settings screen is the app details one, which needs the package address.
        val details = ComponentName("com.android.settings", "com.android.settings.AppDetails")
        shadowOf(app.packageManager).addActivityIfNotPresent(details)
        shadowOf(app.packageManager).addIntentFilterForActivity(details,
            IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("package") })
        // With this on, starting an activity no intent filter matches throws, so the notification
        // settings screen cannot open and the app details filter above is the only match.
        shadowOf(app).checkActivities(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shownHint("提示").click(R.id.tv_dialog_hint_setting)
        // The fallback intent's data is "package:" plus this app's package name, matching the
        // filter's package scheme.
        assertEquals("package:" + app.packageName, shadowOf(splash).nextStartedActivity.dataString)
    }

    @Test
    fun updateNowDownloadsTheApkWithProgressThenOpensTheInstaller() {
        val splash = startAgreed()
        shownHint("发现新版本").click(R.id.tv_dialog_hint_setting)
        // Confirming the update replaces the hint with a ProgressDialog for the download.
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(progress.isShowing)

        val service = shadowOf(app).nextStartedService
        val url = System.getProperty("gphmart.baseUrl") + "/download/gphmart-1.0.9.apk"
        assertEquals(url, service.getStringExtra("url"))
        // Robolectric only records service starts; the test builds DownloadService from that
        // intent and runs one start command itself.
        Robolectric.buildService(DownloadService::class.java, service).create().startCommand(0, 1)
        waitFor { !progress.isShowing }
        // The dialog is dismissed only after progress reaches 100.
        assertEquals(100, progress.progress)

        val apk = File(splash.getExternalFilesDir("apk"), "gphmart-1.0.9.apk")
        ZipFile(apk).use { zip ->
            val text = zip.getInputStream(zip.getEntry("assets/version.txt")).reader().readText()
            // The saved file must be a real apk zip from the server, and its version.txt starts
            // with 109.
            assertTrue(text.startsWith("109\n"))
        }
        // Robolectric runs ResultReceiver.onReceiveResult on the sender's (download) thread, so the install intent may come just after the dismiss.
        waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        val install = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The installer gets a FileProvider content URI for the apk with read permission granted,
        // and the splash stays open behind it.
        assertEquals("content://com.quaritix.gphmart.fileprovider/external_files/apk/gphmart-1.0.9.apk", install.data.toString())
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertFalse(splash.isFinishing)
    }

    @Test
    fun forcedUpdateCancelClosesWithoutNextPage() {
        // With a forced update, cancelling closes the splash, and even 3000 ms later no next page
        // starts.
        MallApiServer.seed.version.forceUpdate = 1
        val splash = startAgreed()
        shownHint("发现新版本").click(R.id.tv_dialog_hint_cancel)
        assertTrue(splash.isFinishing)
        idleFor(3000)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun offlineToastsThenNetworkBackRunsTheCheckAgain() {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // Saves the current network and its info so that both can be restored later to bring the
        // device back online.
        val (network, online) = manager.activeNetwork to manager.activeNetworkInfo
        val cm = shadowOf(manager)
        cm.setActiveNetworkInfo(null)
        cm.clearAllNetworks()
        val splash = startAgreed()
        idleFor(0)
        assertEquals(app.getString(R.string.str_no_network), ShadowToast.getTextOfLatestToast())
        // Offline, the start only toasts; no update check runs, so no dialog of any kind exists.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())

        // A change that still leaves no network does nothing.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idleFor(500)
        assertEquals(app.getString(R.string.str_no_network), ShadowToast.getTextOfLatestToast())

        cm.setActiveNetworkInfo(online)
        cm.addNetwork(network, online)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idleFor(0)
        // The broadcast with a network back toasts a reload and runs the update check again, which
        // the update dialog proves, without closing the splash.
        assertEquals("正在重新加载", ShadowToast.getTextOfLatestToast())
        shownHint("发现新版本")
        assertFalse(splash.isFinishing)
    }
}
