/*
 * Runs MainActivity on its mine tab against the server rule, saving a token per test through
 * openMine before the activity is built. The tests check profile binding and the IM login, the
 * customer service call with its runtime permission, and about us. They also check header drawing,
 * logout, and the dialog shown for an unknown token. latestConfirm picks the last ConfirmDialog
 * still showing, and confirm checks the button label before clicking it. Here idle drains only the
 * tasks already due on the main looper without moving the clock, while waitFor polls for results
 * of network work.
 */
package com.quaritix.gphmart.main.mine

import com.quaritix.gphmart.TestSupport
import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.quaritix.gphmart.R
import com.quaritix.gphmart.login.LoginActivity
import com.quaritix.gphmart.login.LoginManager
import com.quaritix.gphmart.main.MainActivity
import com.quaritix.reslib.utils.PrefUtils
import com.quaritix.reslib.widget.ConfirmDialog
import com.quaritix.reslib.widget.CustomImageView
import com.tencent.imsdk.TIMManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** The mine page (/login/martTypeLogin, then IM login), about us, logout and the 401 dialog. */
@RunWith(RobolectricTestRunner::class)
class MineTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The default rule, with no login; each test supplies its own token through openMine.
     */
    @get:Rule
    val server = TestSupport.Server()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(done: () -> Boolean) = TestSupport.waitFor(50, done)

    /** Starts the main screen with [token] saved and switches to the mine tab. */
    private fun openMine(token: String): MainActivity {
        // Saved before the activity is built, so its first profile load already sends this token.
        TestSupport.saveLogin(token)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tab index 2 is the mine page; the idle lets the tab switch finish before lookups.
        main.findViewById<BottomNavigationBar>(R.id.bnb_main).selectTab(2)
        idle()
        return main
    }

    private fun MainActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * last throws if no ConfirmDialog is showing, failing the test at the lookup.
     */
    private fun latestConfirm(): ConfirmDialog = ShadowDialog.getShownDialogs().filterIsInstance<ConfirmDialog>().last { it.isShowing }

    private fun ConfirmDialog.content() = findViewById<TextView>(R.id.tv_dialog_hint_content).text.toString()

    /**
     * Asserting the label first makes sure the click lands on the intended dialog's button.
     */
    private fun ConfirmDialog.confirm(button: String) {
        val setting = findViewById<TextView>(R.id.tv_dialog_hint_setting)
        assertEquals(button, setting.text.toString())
        setting.performClick()
        idle()
    }

    @Test
    fun profileBoundThenServiceCallAndAboutUs() {
        val main = openMine("tk-1001-7f3a9c")
        val shopName = main.findViewById<TextView>(R.id.tv_mine_shop_name)
        waitFor { shopName.text.toString() == "果蔬鲜生旗舰店" }
        assertEquals("mart_1001", TIMManager.getInstance().loginUser)
        // With a valid token no dialog, and so no auth dialog, is left showing.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })

        // 联系客服: without CALL_PHONE "呼叫" asks for it; once granted it dials.
        main.tap(R.id.cl_mine_call_service)
        // The dialog shows the number with its extension; the dialed URI below carries only
        // "010-12345678".
        assertEquals("010-12345678-100", latestConfirm().content())
        latestConfirm().confirm("呼叫")
        assertEquals(listOf(Manifest.permission.CALL_PHONE),
            shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        // Drains every started activity until the sequence yields null, proving nothing dialed
        // before the permission was granted.
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.none { it.action == Intent.ACTION_CALL })
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        main.tap(R.id.cl_mine_call_service)
        latestConfirm().confirm("呼叫")
        val call = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals(Uri.parse("tel:010-12345678"), call.data)

        // About us: opens AboutUsActivity with the logo and the version.
        main.tap(R.id.cl_mine_about_us)
        val open = shadowOf(main).nextStartedActivity
        assertEquals(AboutUsActivity::class.java.name, open.component!!.className)
        // Builds the about page from the captured intent, since Robolectric only records the
        // start.
        val about = Robolectric.buildActivity(AboutUsActivity::class.java, open).setup().get()
        assertEquals("v1.0.8版本", about.findViewById<TextView>(R.id.tv_banben).text.toString())
        // Glide clears the layout's image when its load starts and sets the rounded logo when done.
        waitFor { about.findViewById<ImageView>(R.id.iv_launch).drawable != null }
    }

    @Test
    fun headerDrawsAPlainColourAndAfterASwitchToCorners() {
        // A 200 by 200 ARGB bitmap gives the draws a real target; the test passes when both draws
        // complete without throwing.
        val header = openMine("tk-1001-7f3a9c").findViewById<CustomImageView>(R.id.civ_mine_header)
        val canvas = Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888))
        // A colour has no size of its own; the switch from circle to corners keeps the view's size.
        header.setImageDrawable(ColorDrawable(Color.RED))
        header.draw(canvas)
        header.setType(false)
        header.draw(canvas)
    }

    @Test
    fun logoutClearsCredentialsLogsImOutAndOpensLogin() {
        val main = openMine("tk-1001-7f3a9c")
        waitFor { main.findViewById<TextView>(R.id.tv_mine_shop_name).text.toString() == "果蔬鲜生旗舰店" }
        assertEquals("mart_1001", TIMManager.getInstance().loginUser)

        main.tap(R.id.tv_mine_logout)
        assertEquals("", LoginManager.getToken(app))
        // The key is the assertion message; with default "x", the check passes only when each
        // stored value reads as empty.
        for (key in listOf("token", "imAccount", "imSig")) assertEquals(key, "", PrefUtils.getString(app, key, "x"))
        assertEquals("", TIMManager.getInstance().loginUser)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun unknownTokenShowsAuthExpiredDialogLeadingToLogin() {
        // A token the server does not accept, so the profile load ends in the auth expired dialog.
        val main = openMine("tk-expired")
        waitFor { ShadowDialog.getShownDialogs().any { it is ConfirmDialog && it.isShowing } }
        val dialog = latestConfirm()
        assertEquals("授权过期，请重新登录！", dialog.content())
        // The shop name is not bound, and the dialog cannot be backed out of.
        assertEquals("商户", main.findViewById<TextView>(R.id.tv_mine_shop_name).text.toString())
        // Back must not dismiss it, so the only way out is the confirm button.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)

        dialog.confirm("我知道了")
        assertFalse(dialog.isShowing)
        // Confirming clears the saved token before opening login and finishing the main page.
        assertEquals("", PrefUtils.getString(app, "token", "x"))
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }
}
