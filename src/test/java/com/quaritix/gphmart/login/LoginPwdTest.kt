/*
 * Robolectric tests of the password login screen in LoginActivity and of the agreement page it
 * links to. open builds the screen and idles the main looper. fill types the phone number and
 * password, sets the agreement tick, clears old toasts, taps login and idles again. Answers from
 * the API server arrive on the main looper, so each test then waits for the screen to finish or
 * for a toast. A successful login saves the token and IM account, logs in to IM, opens
 * MainActivity and closes the login screen. A refusal shows a message and leaves the screen open.
 * Saved preferences carry over between screens built within the same test.
 */
package com.quaritix.gphmart.login

import com.quaritix.gphmart.TestSupport
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.quaritix.gphmart.R
import com.quaritix.gphmart.login.password.LoginPwdFragment
import com.quaritix.gphmart.login.password.LoginResponseHandler
import com.quaritix.gphmart.main.MainActivity
import com.quaritix.reslib.utils.PrefUtils
import com.tencent.imsdk.TIMManager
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
import org.robolectric.shadows.ShadowToast

/** Password login from LoginActivity against the API stand-in, and the agreement page. */
@RunWith(RobolectricTestRunner::class)
class LoginPwdTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * No saved login: startServer also drops LoginManager's in-memory token, so every test begins
     * logged out.
     */
    @get:Rule
    val server = TestSupport.Server()

    /**
     * Step 0 leaves the clock alone and only runs what has arrived, sleeping 20 ms between rounds,
     * so a wait lasts up to about 10 s of real time.
     */
    private fun waitFor(done: () -> Boolean) = TestSupport.waitFor(0, done)

    /**
     * The idle after setup runs the work the screen posted while starting, such as adding its
     * fragment.
     */
    private fun open(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    private fun LoginActivity.fill(phone: String, pwd: String, agree: Boolean) {
        findViewById<EditText>(R.id.et_login_pwd_phone).setText(phone)
        findViewById<EditText>(R.id.et_login_pwd_pwd).setText(pwd)
        findViewById<CheckBox>(R.id.cb_login_pwd_login_agreement).isChecked = agree
        // Cleared just before the tap, so any toast read afterwards belongs to this attempt.
        ShadowToast.reset()
        findViewById<TextView>(R.id.tv_login_pwd_login).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun goodLoginLandsOnMainWithTokenSavedAndClosesLogin() {
        val login = open()
        // On a first start the agreement row is shown.
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.cl_login_pwd_agreement).visibility)
        login.fill("13800000001", "gph123456", true)
        // Finishing is the last step of a successful login, so waiting on it also means the token,
        // IM account and toast are all in place.
        waitFor { login.isFinishing }
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals("tk-1001-7f3a9c", PrefUtils.getString(app, "token", ""))
        assertEquals("mart_1001", PrefUtils.getString(app, "imAccount", ""))
        // A successful login also logs the IM SDK in as the merchant's IM account.
        assertEquals("mart_1001", TIMManager.getInstance().loginUser)
        // After the first success the agreement row is no longer shown, and login needs no tick.
        val again = open()
        assertEquals(View.GONE, again.findViewById<View>(R.id.cl_login_pwd_agreement).visibility)
        // The agreement box is left unticked, and the login still goes through because the row is
        // hidden.
        again.fill("13800000001", "gph123456", false)
        waitFor { again.isFinishing }
    }

    @Test
    fun refusalsShowTheirMessageAndStay() {
        val login = open()
        // Each case pairs a phone number, a password and the agreement tick with the toast it must
        // produce.
        val cases = listOf(
            Triple("", "gph123456", true) to "请输入正确的手机号！",
            Triple("13800000001", "", true) to "请输入密码！",
            Triple("13800000001", "gph123456", false) to "请同意隐私协议！",
            Triple("13800000001", "wrong-pwd", true) to "账号或密码错误"
        )
        // The same screen is reused for every case, which only works because no refusal finishes
        // it or starts another screen.
        for ((input, message) in cases) {
            login.fill(input.first, input.second, input.third)
            // Some refusals may be answered by the server after the tap, so the test waits until a
            // toast appears.
            waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(message, ShadowToast.getTextOfLatestToast())
            assertFalse(login.isFinishing)
            assertNull(shadowOf(login).nextStartedActivity)
        }
        // After all four refusals, no token has been saved.
        assertEquals("", PrefUtils.getString(app, "token", ""))
    }

    @Test
    fun errorPageAnsweringThePushIdUploadIsNoCrash() {
        val login = open()
        val fragment = login.supportFragmentManager.fragments.filterIsInstance<LoginPwdFragment>().single()
        // A response handler is built directly for the push-id upload path and given an HTML error
        // page with status 200. The test passes if no exception is thrown and the login screen
        // stays open.
        LoginResponseHandler(fragment, "/admartpush/pushIdAdmart", login, true, fragment)
            .onSuccess(200, "<html><body>502 Bad Gateway</body></html>")
        assertFalse(login.isFinishing)
    }

    @Test
    fun agreementLinkOpensWebActivityAndBackClosesIt() {
        val login = open()
        login.findViewById<TextView>(R.id.tv_login_pwd_login_agreement).performClick()
        // Runs the posted start of the agreement screen, so that nextStartedActivity can read its
        // intent.
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertEquals("注册协议", web.findViewById<TextView>(R.id.tv_web_title).text.toString())
        // The agreement page loads its fixed URL into the screen's WebView.
        assertEquals("http://app.shop.example/agreement/PActAndRule.html",
            shadowOf(web.findViewById<WebView>(R.id.webview_protocol)).lastLoadedUrl)
        // The back arrow closes only the agreement screen; the login screen underneath stays.
        web.findViewById<View>(R.id.iv_person_back).performClick()
        assertTrue(web.isFinishing)
        assertFalse(login.isFinishing)
    }
}
