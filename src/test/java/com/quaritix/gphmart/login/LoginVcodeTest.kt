package com.quaritix.gphmart.login

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import app.request.RequestHelper
import com.quaritix.gphmart.R
import com.quaritix.gphmart.login.password.LoginVcodeFragment
import com.quaritix.gphmart.main.MainActivity
import com.quaritix.reslib.utils.PrefUtils
import com.quaritix.stub.server.MallApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** J4 code login / forgotten password (LoginVcodeFragment) against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginVcodeTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val phone = "13800000001"

    @Before
    fun setUp() {
        System.setProperty("gphmart.baseUrl", MallApiServer.start(0))
        RequestHelper.baseUrl = ""
        LoginVcodeFragment.mPhoneNumber = ""
    }

    @After
    fun tearDown() = MallApiServer.stop()

    /** Runs what is due on the main looper (where the HTTP answers arrive) until [done] holds; the clock stays. */
    private fun waitFor(done: () -> Boolean) {
        repeat(250) {
            looper.idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /** LoginActivity opened in forget mode, which shows the code screen first. */
    private fun openForget(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java,
        Intent(app, LoginActivity::class.java).putExtra(LoginActivity.LOGIN_TYPE_KEY, LoginActivity.LOGIN_TYPE_FORGET_PWD))
        .setup().get().also { looper.idle() }

    private fun LoginActivity.click(id: Int) {
        ShadowToast.reset()
        findViewById<TextView>(id).performClick()
        looper.idle()
    }

    private fun LoginActivity.sendCode(number: String) {
        findViewById<EditText>(R.id.et_login_vcode_phone).setText(number)
        click(R.id.tv_login_vcode_send)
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
        assertEquals(6, MallApiServer.sentCode(phone)!!.length)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals("59s", send.text.toString())
        assertFalse(send.isEnabled)
        repeat(58) { looper.idleFor(Duration.ofSeconds(1)); println("DBG " + android.os.SystemClock.uptimeMillis() + " " + send.text) }
        assertEquals("1s", send.text.toString())
        assertFalse(send.isEnabled)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals("获取验证码", send.text.toString())
        assertTrue(send.isEnabled)
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals("获取验证码", send.text.toString())
        // The button works again: a second send counts down from 59 again.
        login.sendCode(phone)
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast())
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals("59s", send.text.toString())
        assertFalse(send.isEnabled)
    }

    @Test
    fun rightCodeFromPasswordScreenLogsInAndLandsOnMain() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get().also { looper.idle() }
        login.findViewById<EditText>(R.id.et_login_pwd_phone).setText(phone)
        login.click(R.id.tv_login_pwd_forget)
        // The code screen opens over the password screen, prefilled with the typed number.
        assertEquals(phone, login.findViewById<EditText>(R.id.et_login_vcode_phone).text.toString())
        login.sendCode(phone)
        login.submit(MallApiServer.sentCode(phone)!!)
        waitFor { login.isFinishing }
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals("tk-1001-7f3a9c", PrefUtils.getString(app, "token", ""))
    }

    @Test
    fun wrongCodeShowsServerMessageAndEmptyPhoneIsRefused() {
        val login = openForget()
        login.findViewById<EditText>(R.id.et_login_vcode_phone).setText("")
        login.click(R.id.tv_login_vcode_send)
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast())
        login.submit("123456")
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast())
        assertEquals("获取验证码", login.findViewById<TextView>(R.id.tv_login_vcode_send).text.toString())

        login.sendCode(phone)
        val code = MallApiServer.sentCode(phone)!!
        login.submit(if (code == "000000") "000001" else "000000")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        assertNull(shadowOf(login).nextStartedActivity)
        assertEquals("", PrefUtils.getString(app, "token", ""))
    }
}
