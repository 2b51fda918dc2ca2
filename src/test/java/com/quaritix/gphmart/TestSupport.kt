package com.quaritix.gphmart

import android.os.Looper
import app.core.common.im.UserSigGenerator
import app.request.RequestHelper
import com.quaritix.gphmart.login.LoginManager
import com.quaritix.reslib.utils.PrefUtils
import com.quaritix.stub.server.MallApiServer
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the tests share: a fresh API stand-in, the saved login of merchant 1001, and waiting on the main looper. */
object TestSupport {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Starts a fresh API stand-in, points the app at it and drops LoginManager's in-memory token, which outlives a test. */
    fun startServer() {
        System.setProperty("gphmart.baseUrl", MallApiServer.start(0))
        RequestHelper.baseUrl = ""
        LoginManager.saveToken(app, "")
    }

    /** A fresh API stand-in around each test, with the saved login of merchant 1001 when [loggedIn]. */
    class Server(private val loggedIn: Boolean = false) : ExternalResource() {
        override fun before() {
            startServer()
            if (loggedIn) saveLogin()
        }

        override fun after() = MallApiServer.stop()
    }

    /** What a login of merchant 1001 leaves saved: the token and the IM account. */
    fun saveLogin(token: String = "tk-1001-7f3a9c") {
        LoginManager.saveToken(app, token)
        PrefUtils.putString(app, "imAccount", "mart_1001")
        PrefUtils.putString(app, "imSig", UserSigGenerator.genUserSig("mart_1001"))
    }

    /** Logs [account] in to IM with a usable user sig, the result ignored. */
    fun imLogin(account: String) = TUIKit.login(account, UserSigGenerator.genUserSig(account), object : IUIKitCallBack {
        override fun onSuccess(data: Any?) {}
        override fun onError(module: String?, errCode: Int, errMsg: String?) {}
    })

    /** Runs the main looper (where the HTTP answers arrive), moving its clock [stepMs] a turn, until [done] holds. */
    fun waitFor(stepMs: Long, done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }
}
