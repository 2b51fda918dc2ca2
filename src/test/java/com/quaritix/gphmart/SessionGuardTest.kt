/*
 * Robolectric tests of the guards that BaseActivity and BaseFragment put around launching screens,
 * resuming and permission results. GuardActivity and GuardFragment add only the minimum needed to
 * build each screen, and GuardActivity records every permission callback it receives in calls.
 * resumeScreen builds, starts and resumes an activity, then idles the main looper so the work
 * posted on resume has run before the test checks anything. The launch test turns the network off
 * after the screen is resumed. The login test relies on saved preferences and the IM SDK's login
 * state carrying over between the screens it builds one after another.
 */
package com.quaritix.gphmart

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import app.core.common.im.UserSigGenerator
import com.quaritix.gphmart.login.LoginActivity
import com.quaritix.reslib.utils.PrefUtils
import com.quaritix.reslib.utils.ToastHelper
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A screen on BaseActivity that records the permission callbacks it gets. */
class GuardActivity : BaseActivity() {
    /**
     * Callbacks are appended in the order they arrive, so a test can check both which callbacks
     * ran and their order, and can read the newest with last().
     */
    val calls = ArrayList<String>()
    override fun onPermissionsGranted(requestCode: Int) { calls.add("granted $requestCode") }
    override fun onPermissionsDenied(requestCode: Int, permissions: List<String>) { calls.add("denied $permissions") }
    override fun onPermissionsNeedRationale(requestCode: Int, permissions: List<String>) { calls.add("rationale $permissions") }
}

/**
 * Gives just the layout and empty lifecycle hooks that BaseFragment needs, so the test exercises
 * only the guard it inherits.
 */
class GuardFragment : BaseFragment() {
    override fun getLayoutResId() = android.R.layout.simple_list_item_1
    override fun initData() {}
    override fun releaseResources() {}
}

/** The session guard of BaseActivity / BaseFragment. */
@RunWith(RobolectricTestRunner::class)
class SessionGuardTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs every task already posted to the main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun resumeScreen(): GuardActivity {
        val activity = Robolectric.buildActivity(GuardActivity::class.java).setup().get()
        idle()
        return activity
    }

    @Test
    fun offlineEveryLaunchShowsNoNetworkToastAndOpensNothing() {
        val activity = resumeScreen()
        val fragment = GuardFragment()
        // commitNow attaches the fragment before the next line runs, so the fragment launches
        // below go through a context rather than a detached fragment.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // With no active network info, the guard sees the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val noNetwork = app.getString(R.string.str_no_network)
        val target = Intent(activity, LoginActivity::class.java)
        // All eight launch overloads, four on the activity and four on the fragment, so none of
        // them can skip the guard.
        val launches = listOf<() -> Unit>({ activity.startActivity(target) }, { activity.startActivity(target, null) },
            { activity.startActivityForResult(target, 1) }, { activity.startActivityForResult(target, 1, null) },
            { fragment.startActivity(target) }, { fragment.startActivity(target, null) },
            { fragment.startActivityForResult(target, 1) }, { fragment.startActivityForResult(target, 1, null) })
        for (launch in launches) {
            // Cleared each turn so that the toast checked next can only come from this launch.
            ShadowToast.reset()
            launch()
            assertEquals(noNetwork, ShadowToast.getTextOfLatestToast())
            // No intent was recorded, so the guard stopped the launch before it reached the
            // system.
            assertNull(shadowOf(app).nextStartedActivity)
        }
        // A fragment no longer on a screen has no context: its toast is dropped, not a crash.
        ShadowToast.reset()
        // This fragment was never added, so it has no context to show a toast with.
        GuardFragment().showToast(noNetwork)
        ToastHelper.showNoNetworkToast(null)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun resumeReconcilesImLoginWithSavedCredentials() {
        // No token: a logged-in IM user is logged out and the saved IM account cleared.
        TestSupport.imLogin("mart-1")
        // With the token empty, resuming must log the IM user out and clear the saved IM account.
        PrefUtils.put(app, "token", "")
        PrefUtils.put(app, "imAccount", "mart-1")
        resumeScreen()
        assertEquals("", TIMManager.getInstance().loginUser)
        assertEquals("", PrefUtils.get(app, "imAccount", "x").toString())

        // A token but no IM account: the account is requested and the login screen opens.
        PrefUtils.put(app, "token", "tk")
        // imAccount was cleared by the step above, so only the token is saved here.
        resumeScreen()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Token and IM account: IM logs in when nobody is logged in yet.
        TIMManager.getInstance().logout(object : TIMCallBack {
            override fun onError(code: Int, desc: String?) {}
            override fun onSuccess() {}
        })
        // The token and IM account are saved again because the earlier steps changed them, and
        // imSig holds a sig generated for the same account.
        PrefUtils.put(app, "token", "tk")
        PrefUtils.put(app, "imAccount", "mart-2")
        PrefUtils.put(app, "imSig", UserSigGenerator.genUserSig("mart-2"))
        resumeScreen()
        // The IM login runs while the screen resumes, so its result can be read right after
        // resumeScreen returns.
        assertEquals("mart-2", TIMManager.getInstance().loginUser)
    }

    @Test
    fun permissionResultsAreSortedToTheCallbacks() {
        val activity = resumeScreen()
        val granted = PackageManager.PERMISSION_GRANTED
        val denied = PackageManager.PERMISSION_DENIED
        val camera = Manifest.permission.CAMERA
        val audio = Manifest.permission.RECORD_AUDIO
        // Only the camera permission reports that a rationale should be shown; audio does not.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(camera, true)
        activity.onRequestPermissionsResult(1, arrayOf(camera, audio), intArrayOf(granted, granted))
        activity.onRequestPermissionsResult(2, arrayOf(camera, audio), intArrayOf(denied, denied))
        activity.onRequestPermissionsResult(3, arrayOf(camera, audio), intArrayOf(denied, granted))
        // A granted request reports its request code. A denied permission goes to the rationale
        // callback only when the system says to show a rationale, so camera lands there and audio
        // lands in the denied callback.
        assertEquals(listOf("granted 1", "denied [$audio]", "rationale [$camera]"), activity.calls)

        // Requests: only what is not granted yet is asked for; nothing missing is granted at once.
        activity.requestAppPermissions(arrayOf(camera, audio), 4)
        // Neither permission is granted yet, so both are passed on to the system request, in the
        // order given.
        assertEquals(listOf(camera, audio), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(camera, audio)
        // Both permissions are granted now, so no request is made and the granted callback runs at
        // once with code 5.
        activity.requestAppPermissions(arrayOf(camera, audio), 5)
        assertEquals("granted 5", activity.calls.last())
    }
}
