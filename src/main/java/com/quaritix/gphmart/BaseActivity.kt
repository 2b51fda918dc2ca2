/*
 * Base screen that acts as its own request callback and permission callback. Every start-activity
 * variant is blocked when there is no network, and a toast is shown instead. The finishAllowed
 * flag gates finish(), so a screen closes only after onBackPressed or forceFinish has set it. On
 * each resume, the cached token and IM account are checked against the IM SDK's current user, and
 * the screen logs out, sends the user to login, or logs in as the case requires.
 */
package com.quaritix.gphmart

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.request.RequestCallback
import com.quaritix.gphmart.e.PermissionHelper
import com.quaritix.gphmart.im.IMLoginManager
import com.quaritix.gphmart.login.LoginActivity
import com.quaritix.gphmart.login.LoginManager
import com.quaritix.reslib.utils.NetworkUtils
import com.quaritix.reslib.utils.PrefUtils
import com.quaritix.reslib.utils.ToastHelper
import com.tencent.imsdk.TIMManager
import org.jetbrains.anko.startActivity

abstract class BaseActivity : AppCompatActivity(), RequestCallback, PermissionHelper.PermissionCallback {

    /**
     * Returns the activity itself, so the interface's nullable Context becomes a non-null
     * BaseActivity for request code.
     */
    override fun getHostContext(): BaseActivity {
        return this
    }

    override fun onRequestFailed(url: String, body: String?, code: Int) {
        // default ignore
    }

    /**
     * Forwards errors to onRequestFailed, so a subclass that overrides only onRequestFailed
     * handles both cases.
     */
    override fun onRequestError(url: String, body: String?, code: Int) {
        this.onRequestFailed(url, body, code)
    }

    override fun onRequestFinished() {
    }

    /**
     * Offline, the intent is dropped, not queued, and the user sees only the no-network toast;
     * each start override below follows the same rule.
     */
    override fun startActivity(intent: Intent) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            super.startActivity(intent)
        } else {
            showRationaleMessage(resources.getString(R.string.str_no_network))
        }
    }

    /**
     * Read by finish() and set by onBackPressed and forceFinish; nothing in this class sets it
     * back to false.
     */
    private var finishAllowed = false

    /**
     * While the gate is closed, finish() goes through back handling, which opens the gate and may
     * pop a fragment instead of closing the screen.
     */
    override fun finish() {
        if (!finishAllowed) {
            onBackPressed()
        } else {
            super.finish()
        }
    }

    fun forceFinish() {
        finishAllowed = true
        finish()
    }

    /**
     * Tries the app-notification settings screen and falls back to app details if starting it
     * throws; both use the network-gated startActivity, so offline the user gets only a toast.
     */
    fun openNotificationSettings() {
        val i = Intent()
        try {
            i.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            i.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            i.putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)
            i.putExtra("app_package", packageName)
            i.putExtra("app_uid", applicationInfo.uid)
            startActivity(i)
        } catch (e: Exception) {
            e.printStackTrace()
            // Reuses the same Intent, so the extras from the first attempt stay attached to the
            // fallback.
            i.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            i.data = Uri.fromParts("package", packageName, null)
            startActivity(i)
        }
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            super.startActivityForResult(intent, requestCode)
        } else {
            showRationaleMessage(resources.getString(R.string.str_no_network))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 32 reaches onSettingsReturned; every other result goes to the
        // framework alone.
        if (requestCode == 32) {
            onSettingsReturned()
        }
    }

    open fun onSettingsReturned() {
    }

    override fun startActivityFromChild(child: Activity, intent: Intent?, requestCode: Int) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            super.startActivityFromChild(child, intent, requestCode)
        } else {
            showRationaleMessage(resources.getString(R.string.str_no_network))
        }
    }

    override fun startActivityFromFragment(fragment: Fragment, intent: Intent, requestCode: Int) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            super.startActivityFromFragment(fragment, intent, requestCode)
        } else {
            showRationaleMessage(resources.getString(R.string.str_no_network))
        }
    }

    /**
     * Opens the gate before delegating, so the finish() that back handling triggers really closes
     * the screen; exceptions are printed and swallowed.
     */
    override fun onBackPressed() {
        finishAllowed = true
        try {
            super.onBackPressed()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes this activity as both host and callback, so PermissionHelper reports back through
        // methods such as showRationaleMessage.
        PermissionHelper.handleRequestResult(
            activity = this,
            callback = this,
            permissions = permissions,
            grantResults = grantResults,
            requestCode = requestCode
        )
    }

    /**
     * Also shows the no-network messages; a null rationale appears as the literal text null.
     */
    override fun showRationaleMessage(rationale: String?) {
        val msg = rationale ?: "null"
        ToastHelper.showToast(
            this,
            msg
        )
    }

    override fun startActivity(intent: Intent?, bundle: Bundle?) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            super.startActivity(intent, bundle)
        } else {
            showRationaleMessage(resources.getString(R.string.str_no_network))
        }
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, bundle: Bundle?) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            super.startActivityForResult(intent, requestCode, bundle)
        } else {
            showRationaleMessage(resources.getString(R.string.str_no_network))
        }

    }

    override fun startActivityFromChild(
        child: Activity,
        intent: Intent?,
        requestCode: Int,
        bundle: Bundle?
    ) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            super.startActivityFromChild(child, intent, requestCode, bundle)
        } else {
            showRationaleMessage(resources.getString(R.string.str_no_network))
        }
    }

    override fun startActivityFromFragment(
        fragment: Fragment,
        intent: Intent?,
        requestCode: Int,
        bundle: Bundle?
    ) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            super.startActivityFromFragment(fragment, intent, requestCode, bundle)
        } else {
            showRationaleMessage(resources.getString(R.string.str_no_network))
        }
    }

    fun requestAppPermissions(permission: Array<String>, requestCode: Int) {
        PermissionHelper.requestPermissions(
            activity = this,
            callback = this,
            permissions = permission,
            requestCode = requestCode
        )
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        tryImLoginFromCache()
    }

    /**
     * Each preference defaults to an empty string, so a missing value takes the same path as an
     * explicitly cleared one.
     */
    protected fun tryImLoginFromCache() {
        val token = PrefUtils.get(baseContext, "token", "").toString()
        val userId = PrefUtils.get(baseContext, "imAccount", "").toString()
        val userSign = PrefUtils.get(baseContext, "imSig", "").toString()
        ensureImLogin(token, userId, userSign)
    }

    /**
     * With no token, the screen logs out of IM if a session exists and clears the cached account.
     * A token with no account calls LoginManager.loginIm. An existing session is kept. Otherwise
     * it logs in with the cached account and signature.
     */
    private fun ensureImLogin(token: String, userId: String, userSign: String) {
        val currentUser = TIMManager.getInstance().loginUser ?: ""
        if (token.isEmpty()) {
            if (currentUser.isNotEmpty()) {
                IMLoginManager.logoutIm(baseContext, ImLogSink)
            }
            if (userId.isNotEmpty()) {
                // Only the account is cleared here; the stored signature is left as it was.
                PrefUtils.put(baseContext, "imAccount", "")
            }
            return
        }
        if (userId.isEmpty()) {
            // The callback ignores both arguments, so whatever LoginManager reports, the user is
            // sent to login and this screen is force-finished.
            LoginManager.loginIm(this) { _, _ ->
                if (NetworkUtils.isNetworkAvailable(this@BaseActivity)) {
                    startActivity<LoginActivity>()
                } else {
                    ToastHelper.showNoNetworkToast(this@BaseActivity)
                }
                // Closes the screen itself, not a fragment on its back stack.
                forceFinish()
            }
            return
        }
        // An existing session is kept even if its user differs from the cached account.
        if (currentUser.isNotEmpty()) {
            return
        }
        IMLoginManager.loginIm(baseContext, userId, userSign, ImLoginLogSink)

    }
}
