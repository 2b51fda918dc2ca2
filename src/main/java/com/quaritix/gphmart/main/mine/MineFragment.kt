/*
 * Shows the merchant's personal page. Setup wires the toolbar and the service-call, about-us and
 * logout actions, then posts the stored token to the mart-type login endpoint through
 * MartTypeLoginCallback, which receives this fragment. When requestLogin is called, it starts the
 * IM session, and on success bindUserInfo fills the avatar and shop name from userModel, so
 * userModel should be set before then. Logout, a failed IM login and an expired token each clear
 * the saved token and finish the host activity; logout and token expiry also open LoginActivity in
 * a new task. Calling the service line goes through a CALL_PHONE permission check.
 */
package com.quaritix.gphmart.main.mine

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.RequestOptions
import com.quaritix.gphmart.BaseFragment
import com.quaritix.gphmart.R
import com.quaritix.gphmart.login.LoginActivity
import com.quaritix.gphmart.login.LoginManager
import com.quaritix.gphmart.main.MainActivity
import com.quaritix.gphmart.model.IMUserModel
import com.quaritix.reslib.utils.ImageLoader
import com.quaritix.reslib.widget.ConfirmDialog
import com.quaritix.reslib.widget.CustomImageView
import com.loopj.android.http.RequestParams
import app.net.http.client.HttpClient
import app.request.RequestHelper
import com.quaritix.gphmart.im.IMLoginManager
import com.quaritix.gphmart.ImLogoutLogSink
import com.quaritix.reslib.utils.WaitingDialogManager
import org.jetbrains.anko.sdk27.coroutines.onClick

class MineFragment : BaseFragment() {

    /**
     * Every failed request only surfaces the returned error message as a toast; nothing is retried
     * here.
     */
    override fun onRequestFailed(url: String, errorMsg: String?, errorCode: Int) {
        showToast(errorMsg)
    }

    /**
     * Read by bindUserInfo but never assigned in this class, so it must be set from outside before
     * the IM login succeeds, or the header shows its fallback values.
     */
    internal var userModel: IMUserModel? = null

    /**
     * 授权过期时回调
     */
    fun onTokenExpired() {
        showAuthExpiredDialog()
    }

    override fun initData() {
        requireView().findViewById<ImageView>(R.id.iv_tool_bar_back)?.onClick {
            (activity as MainActivity).switchView2Main()
        }
        requireView().findViewById<View>(R.id.v_tool_bar_line)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_tool_bar_title)?.text = "我的"
        // Hides the back button whose listener was attached above, leaving only the title and
        // divider line visible.
        requireView().findViewById<ImageView>(R.id.iv_tool_bar_back).visibility = View.GONE

        requireView().findViewById<ConstraintLayout>(R.id.cl_mine_call_service).onClick {
            showCallServiceDialog()
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_mine_about_us).setOnClickListener(AboutUsClickHandler(this)::invoke)
        // Logout clears the token and IM preferences and signs out of IM. It then opens
        // LoginActivity in a new task and finishes the host, so Back cannot return to this page.
        requireView().findViewById<TextView>(R.id.tv_mine_logout).onClick {
            LoginManager.saveToken(requireActivity(), "")
            IMLoginManager.clearPreferences(requireActivity())
            IMLoginManager.logoutIm(requireActivity(), ImLogoutLogSink)
            val intent = Intent(
                requireActivity(),
                LoginActivity::class.java
            ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            it!!.context.startActivity(intent)
            requireActivity().finish()
        }

        loginWithMartType()
    }

    override fun getLayoutResId(): Int = R.layout.fragment_mine

    override fun releaseResources() {}

    /**
     * Runs the same path as tapping logout, so this is a full sign-out rather than a login.
     */
    fun requestLoginAction() = requireView().findViewById<TextView>(R.id.tv_mine_logout).performClick()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 登录IM
     */
    internal fun requestLogin() {
        // The waiting dialog is dismissed inside the callback before either branch runs, so it
        // closes on both success and failure.
        WaitingDialogManager.showWaitingDialog(requireActivity())
        IMLoginManager.initIm(requireActivity(), object : (Boolean, String) -> Unit {
            override fun invoke(ok: Boolean, msg: String) { WaitingDialogManager.dismissWaitingDialog(); if (ok) loginSuccess() else loginFailed() }
            fun loginSuccess() {
                bindUserInfo()
            }

            fun loginFailed() {
                // On failure the token is wiped before the host finishes, as in logout, but
                // LoginActivity is not opened.
                LoginManager.saveToken(requireActivity(), "")
                showToast("登录失败，请重新登录")
                requireActivity().finish()
            }
        })
    }

    /**
     * 绑定用户信息
     */
    private fun bindUserInfo() {
        // With no userModel or mart data an empty URL is passed. The default header drawable is
        // used as both placeholder and error image.
        ImageLoader.loadImageWithOptions(
            activity,
            requireView().findViewById<CustomImageView>(R.id.civ_mine_header),
            userModel?.martIMData?.log ?: "",
            RequestOptions()
                .error(R.drawable.ic_default_header)
                .placeholder(R.drawable.ic_default_header)
        )
        requireView().findViewById<TextView>(R.id.tv_mine_shop_name).text =
            userModel?.martIMData?.martName ?: "商户"
    }

    //获取用户登陆信息
    private fun loginWithMartType() {
        // martType is always sent as the string "0" alongside the stored token.
        val pairs = arrayOf(
            "token" to LoginManager.getToken(activity),
            "martType" to "0"
        )
        val context = getHostContext()
        // Without a host context no request is sent, and the page stays unbound.
        if (context != null) {
            val params = RequestParams()
            for (pair in pairs) {
                params.put(pair.first, pair.second)
            }
            HttpClient.post(
                RequestHelper.baseUrl + "/login/martTypeLogin",
                params,
                MartTypeLoginCallback(this, "/login/martTypeLogin", context, false, this))
        }
    }

    /**
     * 弹出客服电话弹框
     */
    internal fun showCallServiceDialog() {
        if (activity == null) return
        val builder =
            ConfirmDialog.DialogBuilder(requireActivity(), ContextCompat.getColor(requireActivity(), R.color.startup_color))
        builder.setTitle("")
        builder.setContent("010-12345678-100")
        // The number dialled is shorter than the text shown, dropping its last hyphenated part.
        // Only this button leads to callPhone.
        builder.setSettingButton("呼叫") {
                callPhone("010-12345678")
        }
        builder.show()
    }

    internal fun callPhone(phone: String) {
        // When the permission is already granted, the call is placed directly with ACTION_CALL and
        // the method returns.
        if (ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.CALL_PHONE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val intent = Intent(Intent.ACTION_CALL)
            val data = Uri.parse("tel:$phone")
            intent.data = data
            startActivity(intent)
            return
        }
        // If the permission was refused before, this opens the app's settings page; otherwise it
        // asks the system. In both branches no call is placed afterwards, so the user must tap
        // again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.CALL_PHONE)) {
            // Send the user to the app settings to grant the permission
            showToast("此操作需要拨号权限，请授权！")
            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", requireActivity().packageName, null)
            intent.data = uri
            startActivity(intent)
        } else {
            // No explanation needed; request the permission
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(Manifest.permission.CALL_PHONE),
                16
            )
        }
    }

    /**
     * 弹出授权过期弹框
     */
    private fun showAuthExpiredDialog() {
        // The token is cleared before the dialog appears. Because the dialog cannot be cancelled,
        // its button, which opens LoginActivity, is the only way forward.
        LoginManager.saveToken(requireActivity(), "")
        val dialogBuilder =
            ConfirmDialog.DialogBuilder(requireActivity())
        dialogBuilder.setTitle("提示")
        dialogBuilder.setContent("授权过期，请重新登录！")
        dialogBuilder.setCancelable(false)
        dialogBuilder.setCanceledOnTouchOutside(false)
        dialogBuilder.setSettingButton("我知道了") {
                val intent = Intent(
                    requireActivity(),
                    LoginActivity::class.java
                ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                requireActivity().finish()
        }
        dialogBuilder.show()
    }
}
