/*
 * Drives the splash screen through a fixed chain: first-launch agreement dialog,
 * notification-permission prompt, storage-permission request, server version check, then a delayed
 * jump to the login or main screen. The version check is sent here, and its response is handled by
 * UpdateResponseHandler. That handler calls back into showUpdateDialog or continueToNextPage. Two
 * flags link the steps. retryOnReconnect lets NetworkStateReceiver rerun the version check when
 * connectivity returns. recheckOnResume restarts the chain from checkNotifyP after the user comes
 * back from the system settings screen. SplashHandler posts both the delayed navigation and the
 * delayed close, and holds the activity only weakly.
 */
package com.quaritix.gphmart.splash

import android.Manifest
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.os.ResultReceiver
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider
import app.net.http.client.HttpClient
import app.request.RequestHelper
import com.quaritix.gphmart.BaseActivity
import com.quaritix.gphmart.R
import com.quaritix.gphmart.f.PactDialog
import com.quaritix.gphmart.login.LoginActivity
import com.quaritix.gphmart.main.MainActivity
import com.quaritix.gphmart.utils.AppUtils
import com.quaritix.reslib.data.model.UpdateCheckerBean
import com.quaritix.reslib.utils.DownloadService
import com.quaritix.reslib.utils.NetworkUtils
import com.quaritix.reslib.utils.PrefUtils
import com.quaritix.reslib.utils.StatusBarUtils
import com.quaritix.reslib.utils.ToastHelper
import com.quaritix.reslib.utils.WindowUtils
import com.quaritix.reslib.widget.ConfirmDialog
import com.loopj.android.http.RequestParams
import org.jetbrains.anko.startActivity
import java.io.File
import java.lang.ref.WeakReference

class SplashActivity : BaseActivity() {

    /**
     * One handler posts both the delayed next-page message and the delayed close after the
     * agreement is refused.
     */
    private var mHandler = SplashHandler(this)
    /**
     * True between onStop and onResume; while it is set, NetworkStateReceiver ignores connectivity
     * broadcasts.
     */
    private var isStopped = false
    private val REQUEST_CODE_APP_PERMISSIONS = 1008

    companion object {
        /**
         * The next-page message is delivered DELAY_TIME (2000 ms) after continueToNextPage posts
         * it.
         */
        private const val WHAT_NEXT_PAGE = 16
        private const val DELAY_TIME = 2000L
    }

    private var networkReceiver: NetworkStateReceiver? = null
    /**
     * Set when the version check could not run or a request failed; NetworkStateReceiver then
     * retries the check on a connectivity broadcast.
     */
    private var retryOnReconnect = false
    /**
     * Set when the user is sent to the app settings screen; onResume reruns checkNotifyP once and
     * clears it.
     */
    internal var recheckOnResume = false
    private var progressDialog: ProgressDialog? = null

    private var isDestroyed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        StatusBarUtils.init(this)
        WindowUtils.configure(window)
        networkReceiver = NetworkStateReceiver(this)
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        // Registered for the activity's whole life and unregistered in onDestroy.
        registerReceiver(networkReceiver, filter)
        // Sets the shared base URL before any request URL is built from it.
        RequestHelper.baseUrl = "http://203.0.113.10:8082/app-web"
        // An empty "PAct" value means the agreement was never accepted; onPactAgreed stores "yes",
        // so later launches skip the dialog.
        val permitted = PrefUtils.get(baseContext, "PAct", "").toString()
        if (permitted.isEmpty()) {
            showPactDialog()
        } else {
            checkNotifyP()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        isDestroyed = true
        networkReceiver?.let {
            unregisterReceiver(it)
        }
    }

    override fun onResume() {
        super.onResume()
        isStopped = false
        if (recheckOnResume) {
            checkNotifyP()
            recheckOnResume = false
        }
    }

    override fun onStop() {
        super.onStop()
        isStopped = true
    }

    /**
     * Asks for notification permission only while notifications are off and the
     * "SplashActivityNotifyP" preference still holds its default "0". In every other case it goes
     * straight to the storage permission request. For example, notifications off with the
     * preference at "0" shows the dialog.
     */
    internal fun checkNotifyP() {
        val isNotify = NotificationManagerCompat.from(this).areNotificationsEnabled()
        val notifyFirst = PrefUtils.get(this, "SplashActivityNotifyP", "0")
        if (isNotify) {
            requestStoragePermissions()
        } else {
            if (notifyFirst == "0") {
                showNotificationsPermissionDialog()
            } else {
                requestStoragePermissions()
            }
        }
    }

    internal fun closeActivity() {
        finish()
    }

    /**
     * Gets progress from DownloadService through the ResultReceiver handed to it. Only result code
     * 8344 is handled. When the progress reaches 100, it closes the dialog and opens the system
     * package installer on apkFile.
     */
    private inner class DownloadReceiver(handler: Handler, private val apkFile: File) : ResultReceiver(handler) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            super.onReceiveResult(resultCode, resultData)
            // progress update sent by DownloadService
            if (resultCode == 8344) {
                val progress = resultData.getInt("progress") // get the progress
                progressDialog?.progress = progress
                if (progress == 100) {
                    progressDialog?.dismiss()
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            val apkUri = FileProvider.getUriForFile(
                                this@SplashActivity,
                                "com.quaritix.gphmart.fileprovider", apkFile
                            )
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            intent.setDataAndType(
                                apkUri,
                                "application/vnd.android.package-archive"
                            )
                        } else {
                            intent.setDataAndType(
                                Uri.fromFile(apkFile),
                                "application/vnd.android.package-archive"
                            )
                        }
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A failure to start the installer is logged and shown to the user as an
                        // install-failed message.
                        showRationaleMessage("安装失败")
                    }
                }
            }
        }
    }

    /**
     * When offline, it only arms retryOnReconnect and shows a toast. The check then runs again
     * from NetworkStateReceiver once connectivity returns.
     */
    private fun checkAndDownload() {
        if (!NetworkUtils.LoginChecker.isNetworkAvailable(this)) {
            retryOnReconnect = true
            ToastHelper.showNoNetworkToast(this)
            return
        }
        requestUpdateCheck()
    }

    private fun requestUpdateCheck() {
        val pairs = arrayOf(
            "token" to PrefUtils.get(
                this,
                "token",
                ""
            ).toString()
        )
        // If there is no host context, no request is sent. The token comes from preferences, and
        // an empty string is used if none is saved.
        val context = getHostContext() ?: return
        val params = RequestParams()
        for (pair in pairs) {
            params.put(pair.first, pair.second)
        }
        // This activity is passed both as the request callback and as the activity, with
        // showProgress false, so no waiting dialog is dismissed on response.
        HttpClient.get(
            RequestHelper.baseUrl + "/admartversion/search",
            params,
            UpdateResponseHandler(this, "/admartversion/search", context, false, this)
        )
    }

    private fun showNotificationsPermissionDialog() {
        ConfirmDialog.DialogBuilder(this)
            .setTitle("提示")
            .setContent("检测到通知权限没常有被开启，未开启则无法正使用，是否去开启？")
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setCancelButton("取消", NotifyPermissionLambda(this))
            .setSettingButton("去开启", SplashRetryLambda(this))
            .build().show()
    }

    private fun showPactDialog() {
        PactDialog.PactBuilder(this)
            .setRefuseListener {
                // Refusing the agreement closes the splash screen after one second instead of
                // going on.
                mHandler.postDelayed({ closeActivity() }, 1000)
            }
            .setAgreeListener {
                onPactAgreed()
            }
            .build().show()
    }

    internal fun onPactAgreed() {
        PrefUtils.put(baseContext, "PAct", "yes")
        checkNotifyP()
    }

    /**
     * Non-cancellable horizontal bar; ProgressDialog's default maximum of 100 matches the
     * percentage DownloadReceiver writes, and it dismisses the bar at 100.
     */
    private fun showDownloadProgress() {
        progressDialog = ProgressDialog(this)
        progressDialog!!.setMessage("正在下载")
        progressDialog!!.isIndeterminate = false
        progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog!!.setCancelable(false)
        progressDialog!!.setOnDismissListener(DismissNoOpListener)
        progressDialog!!.show()
    }

    /**
     * The weak reference lets a finished activity be collected while a delayed message is still
     * queued; the message is then dropped.
     */
    class SplashHandler(activity: BaseActivity) : Handler() {

        private var activityRef: WeakReference<BaseActivity> =
            WeakReference<BaseActivity>(activity)

        override fun handleMessage(msg: Message?) {
            val activity = activityRef.get() ?: return
            when (msg?.what) {
                WHAT_NEXT_PAGE -> {
                    val token = PrefUtils.get(
                        activity,
                        "token",
                        ""
                    ).toString()
                    // An empty saved token routes to the login screen, and any other token routes
                    // to the main screen. When offline, only a toast is shown. The activity still
                    // finishes, so the splash closes without opening the next screen.
                    if (token.isEmpty()) {
                        if (!NetworkUtils.LoginChecker.isNetworkAvailable(activity)) {
                            ToastHelper.showNoNetworkToast(activity)
                        } else {
                            activity.startActivity<LoginActivity>()
                        }
                    } else {
                        if (!NetworkUtils.LoginChecker.isNetworkAvailable(activity)) {
                            ToastHelper.showNoNetworkToast(activity)
                        } else {
                            activity.startActivity<MainActivity>()
                        }
                    }
                    activity.finish()
                }
            }

        }
    }

    /**
     * Data that is null means no update info, so navigation goes on. Otherwise, the update text
     * from data.state is shown in a non-cancellable dialog, and its confirm button starts the
     * download.
     */
    internal fun showUpdateDialog(bean: UpdateCheckerBean) {
        if (bean.data == null) {
            continueToNextPage()
        } else {
            val builder = ConfirmDialog.DialogBuilder(this)
            builder.setTitle("发现新版本")
                .setContent(bean.data.state)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setSettingButton("立即更新", DownloadUpdateLambda(this, bean))
                .setCancelButton("取消", ForceUpdateCheckLambda(this, bean))
                .show()
        }
    }

    /**
     * Reacts to every connectivity broadcast. It does nothing if the activity is gone or stopped,
     * or if no retry is pending. Otherwise, while at least one network is listed, it reruns the
     * version check and shows a reloading toast.
     */
    class NetworkStateReceiver(activity: SplashActivity) : BroadcastReceiver() {

        private val activityRef: WeakReference<SplashActivity> = WeakReference(activity)

        override fun onReceive(context: Context?, intent: Intent?) {
            handleConnectivityChange(context)
        }

        private fun handleConnectivityChange(context: Context?) {
            val connectivityManager =
                context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networks = connectivityManager.allNetworks
            val activity = activityRef.get() ?: return
            if (activity.isStopped) {
                return
            }
            if (networks.isNotEmpty() && activity.retryOnReconnect) {
                activity.checkAndDownload()
                ToastHelper.showToast(context, "正在重新加载")
            }
        }
    }

    /**
     * Only the storage request code leads on to the version check.
     */
    override fun onPermissionsGranted(requestCode: Int) {
        when (requestCode) {
            REQUEST_CODE_APP_PERMISSIONS -> {
                checkAndDownload()
            }
        }
    }

    /**
     * Closing this dialog still runs the version check without the permission. Going to settings
     * arms recheckOnResume, so the chain restarts from checkNotifyP on return.
     */
    override fun onPermissionsDenied(requestCode: Int, permissions: List<String>) {
        val builder = ConfirmDialog.DialogBuilder(this)
        builder.setTitle("提示")
            .setContent("需要设置权限才能更新应用 APP")
            .setCancelButton("关闭") {
                checkAndDownload()
            }
            .setSettingButton("去设置") {
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
                recheckOnResume = true
            }
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .show()
    }

    /**
     * Here the confirm button asks for the storage permissions again, while closing the dialog
     * still goes on to the version check.
     */
    override fun onPermissionsNeedRationale(requestCode: Int, permissions: List<String>) {
        when (requestCode) {
            REQUEST_CODE_APP_PERMISSIONS -> {
                val builder = ConfirmDialog.DialogBuilder(this)
                builder.setTitle("提示")
                    .setContent("需要设置权限才能更新应用 APP")
                    .setCancelButton("关闭") {
                        checkAndDownload()
                    }
                    .setSettingButton("开启") {
                        requestStoragePermissions()
                    }
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show()
            }
        }
    }

    /**
     * Shows a failure message only if it is non-empty. It always arms retryOnReconnect, so the
     * next connectivity broadcast retries the check.
     */
    override fun onRequestFailed(url: String, message: String?, code: Int) {
        if (message != null && message.isNotEmpty()) {
            showRationaleMessage(message)
        }
        retryOnReconnect = true
    }

    /**
     * The result for REQUEST_CODE_APP_PERMISSIONS comes back through onPermissionsGranted,
     * onPermissionsDenied or onPermissionsNeedRationale above.
     */
    private fun requestStoragePermissions() {
        requestAppPermissions(
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ), REQUEST_CODE_APP_PERMISSIONS
        )
    }

    /**
     * 启动下载
     */
    internal fun startDownload(url: String) {
        // The target folder is the app-specific "apk" external-files directory; it is created when
        // missing or when the path is not a directory.
        val appDir= getExternalFilesDir("apk")!!.absolutePath
        val file = Environment.getExternalStoragePublicDirectory(appDir)
        if (file.exists()) {
            if (!file.isDirectory) {
                file.mkdirs()
            }
        } else {
            file.mkdirs()
        }

        // The name keeps its leading slash, so "…/files/app.apk" yields "/app.apk" and apkName
        // becomes appDir + "/app.apk".
        val fileName = url.substring(url.lastIndexOf("/"), url.length)
        val apkName = appDir + fileName
        val apkFile = File(apkName)
        //open download progress dialog
        showDownloadProgress()
        //start DownloadService
        val intent = Intent(this, DownloadService::class.java)
        intent.putExtra("url", url)
        intent.putExtra("dest", apkName)
        // The receiver's Handler uses the calling thread's looper, so progress callbacks reach the
        // dialog on that thread.
        intent.putExtra("receiver", DownloadReceiver(Handler(), apkFile))
        startService(intent)

    }

    /**
     * Called from UpdateResponseHandler when no newer version exists and from showUpdateDialog
     * when the response carries no data.
     */
    internal fun continueToNextPage() {
        sendNextPageMessage()

    }

    private fun sendNextPageMessage() {
        mHandler.sendEmptyMessageDelayed(WHAT_NEXT_PAGE, DELAY_TIME)
    }
}
