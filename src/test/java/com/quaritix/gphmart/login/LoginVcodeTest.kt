/*
 * Robolectric tests of code login and the forgotten-password flow in LoginVcodeFragment, run
 * against the API server. openForget starts LoginActivity in forget mode, which shows the code
 * screen first. sendCode types a number, taps send and waits for the toast that follows. submit
 * types a code and taps submit. countdown steps the looper clock and records each label the send
 * button shows, so the timing of the button can be checked tick by tick. MallApiServer.sentCode
 * reads the code the server issued for a number, which lets a test submit the right code or choose
 * a wrong one.
 */
package com.quaritix.gphmart.login

import com.quaritix.gphmart.TestSupport
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.quaritix.gphmart.R
import com.quaritix.gphmart.login.password.LoginVcodeFragment
import com.quaritix.gphmart.login.password.PushIdResponseHandler
import com.quaritix.gphmart.main.MainActivity
import com.quaritix.reslib.utils.PrefUtils
import com.quaritix.stub.server.MallApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Code login / forgotten password (LoginVcodeFragment) against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginVcodeTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use reads the current main looper's shadow.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val phone = "13800000001"

    @get:Rule
    val server = TestSupport.Server()

    @Before
    fun setUp() {
        // mPhoneNumber is static and outlives any single screen, so it is reset to keep a number
        // typed in one test out of the next.
        LoginVcodeFragment.mPhoneNumber = ""
    }

    /**
     * Step 0: the clock is not moved while waiting, so no countdown tick happens during the wait
     * itself.
     */
    private fun waitFor(done: () -> Boolean) = TestSupport.waitFor(0, done)

    /** LoginActivity opened in forget mode, which shows the code screen first. */
    private fun openForget(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java,
        Intent(app, LoginActivity::class.java).putExtra(LoginActivity.LOGIN_TYPE_KEY, LoginActivity.LOGIN_TYPE_FORGET_PWD))
        .setup().get().also { looper.idle() }

    /**
     * Clears old toasts first, so a toast read after the tap was produced by this tap.
     */
    private fun LoginActivity.click(id: Int) {
        ShadowToast.reset()
        findViewById<TextView>(id).performClick()
        looper.idle()
    }

    private fun LoginActivity.sendCode(number: String) {
        findViewById<EditText>(R.id.et_login_vcode_phone).setText(number)
        click(R.id.tv_login_vcode_send)
        // Waits for the toast from the server's answer, or from a refusal, before the caller
        // checks anything.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
    }

    private fun LoginActivity.submit(code: String) {
        findViewById<EditText>(R.id.et_login_vcode_code).setText(code)
        click(R.id.tv_login_vcode_submit)
    }

    @Test
    fun sendCodeStartsCountdownThenButtonWorksAgain() {
        val login = openForget()
        val send = login.findViewById<TextView>(R.id.tv_login_vcode_send)
        login.sendCode(phone)
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast())
        // The server issued a 6-character code for this number.
        assertEquals(6, MallApiServer.sentCode(phone)!!.length)
        // One tick a second on the button: 59s..1s disabled, then enabled "获取验证码" again.
        assertEquals((59 downTo 1).map { "${it}s" } + "获取验证码", countdown(send))
        // Three more seconds after the countdown ends change nothing, so the countdown does not
        // start over by itself.
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals("获取验证码", send.text.toString())
        // The button works again: a second send counts down from 59 again.
        login.sendCode(phone)
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast())
        // A second send restarts the countdown from its first tick.
        assertEquals("59s", countdown(send).first())
    }

    /** Advances the clock in small steps and returns the texts the button shows until it is idle again. */
    private fun countdown(send: TextView): List<String> {
        val seen = ArrayList<String>()
        // 1000 steps of 100 ms cover 100 s of clock, well past a 60 s countdown.
        repeat(1000) {
            looper.idleFor(Duration.ofMillis(100))
            val text = send.text.toString()
            // Before any label is recorded, the idle label counts as the previous one, so the
            // starting label is never recorded. Worked example: 59s, 58s and so on down to 1s,
            // then the idle label again, gives 60 entries.
            if (text != (seen.lastOrNull() ?: "获取验证码")) {
                seen.add(text)
                // The button must be enabled exactly when it shows the idle label, and disabled on
                // every countdown tick.
                assertEquals(text == "获取验证码", send.isEnabled)
            }
            // Returns once the idle label is back after at least one tick. If the countdown never
            // starts, all 1000 steps run and the list comes back empty.
            if (text == "获取验证码" && seen.isNotEmpty()) return seen
        }
        return seen
    }

    @Test
    fun rightCodeFromPasswordScreenLogsInAndLandsOnMain() {
        // Built without the forget extra, so the password screen shows first.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get().also { looper.idle() }
        login.findViewById<EditText>(R.id.et_login_pwd_phone).setText(phone)
        login.click(R.id.tv_login_pwd_forget)
        // The code screen's own back arrow, tapped where it is seen, takes the merchant back to the password screen.
        val back = login.supportFragmentManager.fragments.last().requireView().findViewById<View>(R.id.iv_tool_bar_back)
        // The touch point is the back arrow's window position, moved half the view's height along
        // both axes.
        val at = IntArray(2).also(back::getLocationInWindow).map { it + back.height / 2f }
        // A real down and up pair is sent through the window's root view, so the touch has to
        // reach the back arrow by hit testing, just as a finger would.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) login.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0], at[1], 0))
        looper.idle()
        // The password screen is back in view after the code screen's back arrow was tapped.
        assertTrue(login.findViewById<TextView>(R.id.tv_login_pwd_forget).isShown)
        login.click(R.id.tv_login_pwd_forget)
        // The code screen opens over the password screen, prefilled with the typed number.
        assertEquals(phone, login.findViewById<EditText>(R.id.et_login_vcode_phone).text.toString())
        login.sendCode(phone)
        // Submits the code the server actually issued for this number.
        login.submit(MallApiServer.sentCode(phone)!!)
        waitFor { login.isFinishing }
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // A code login saves the same token as a password login does.
        assertEquals("tk-1001-7f3a9c", PrefUtils.getString(app, "token", ""))
    }

    @Test
    fun wrongCodeShowsServerMessageAndEmptyPhoneIsRefused() {
        val login = openForget()
        // The forget screen may open with a number already filled in, so it is cleared here before
        // testing the empty case.
        login.findViewById<EditText>(R.id.et_login_vcode_phone).setText("")
        login.click(R.id.tv_login_vcode_send)
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast())
        login.submit("123456")
        // Submitting with no number is refused with the same message as sending, before the code
        // is ever checked.
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast())
        // The refused send did not start a countdown.
        assertEquals("获取验证码", login.findViewById<TextView>(R.id.tv_login_vcode_send).text.toString())

        login.sendCode(phone)
        val code = MallApiServer.sentCode(phone)!!
        // Always picks a code that differs from the issued one: 000001 if 000000 was issued,
        // 000000 otherwise.
        login.submit(if (code == "000000") "000001" else "000000")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        assertNull(shadowOf(login).nextStartedActivity)
        // A wrong code leaves no token saved.
        assertEquals("", PrefUtils.getString(app, "token", ""))
    }

    @Test
    fun unreadableSendCodeAnswerIsADataError() {
        val login = openForget()
        val fragment = login.supportFragmentManager.fragments.filterIsInstance<LoginVcodeFragment>().single()
        // Two unreadable bodies: the JSON literal null and an HTML error page.
        for (body in listOf("null", "<html><body>502 Bad Gateway</body></html>")) {
            // A push-id response handler is built directly for the send-code path and given each
            // body with status 200.
            PushIdResponseHandler(fragment, "/login/sendCode", login, true, fragment).onSuccess(200, body)
            // The toast shows the data-error string followed by the raw body, exactly as received.
            assertEquals(app.getString(R.string.str_data_error) + body, ShadowToast.getTextOfLatestToast())
        }
        // A send-code answer that cannot be read does not start the countdown.
        assertEquals("获取验证码", login.findViewById<TextView>(R.id.tv_login_vcode_send).text.toString())
    }
}
