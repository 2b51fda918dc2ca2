/*
 * Code-login screen: initData wires the back, send, submit and agreement clicks. Sending posts the
 * typed number to /login/sendCode, and the countdown that follows ticks on mHandler, which calls
 * back through BackStackCallback to relabel the send button each second. Submitting logs in with
 * number and code through LoginManager, then moves to MainActivity and closes the login activity.
 */
package com.quaritix.gphmart.login.password

import android.os.Handler
import android.os.Message
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.net.http.client.HttpClient
import app.request.RequestHelper
import com.loopj.android.http.RequestParams
import com.quaritix.gphmart.BaseActivity
import com.quaritix.gphmart.BaseFragment
import com.quaritix.gphmart.R
import com.quaritix.gphmart.c.BackStackCallback
import com.quaritix.gphmart.login.LoginManager
import com.quaritix.gphmart.login.WebActivity
import com.quaritix.gphmart.main.MainActivity
import com.quaritix.reslib.utils.WaitingDialogManager
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity
import java.lang.ref.WeakReference

/**
 * Code login screen, also the forgotten-password screen. The phone number is shared with the
 * password screen through mPhoneNumber.
 */
class LoginVcodeFragment : BaseFragment(), BackStackCallback {

    companion object {
        const val WHAT_PRINT_TEXT = 0x0101
        /**
         * Static, so the number outlives this fragment and every screen reading it sees the last
         * one typed; send and submit overwrite it before their empty check.
         */
        var mPhoneNumber: String = ""
    }

    /**
     * Posting WHAT_PRINT_TEXT here starts the countdown; the handler runs on the looper of the
     * thread that creates the fragment.
     */
    val mHandler: Handler = CountdownHandler(this)

    override fun getLayoutResId() = R.layout.fragment_login_vcode

    override fun initData() {
        // The back, submit and agreement clicks go through small action objects built with this
        // fragment, the send click through a lambda.
        requireView().findViewById<ImageView>(R.id.iv_tool_bar_back).onClick(BackClickAction(this)::invoke)
        requireView().findViewById<TextView>(R.id.tv_tool_bar_title).text = "验证码登录"
        requireView().findViewById<EditText>(R.id.et_login_vcode_phone).setText(mPhoneNumber)
        requireView().findViewById<TextView>(R.id.tv_login_vcode_send).onClick { sendCode() }
        requireView().findViewById<TextView>(R.id.tv_login_vcode_submit).onClick(VcodeClickAction(this)::invoke)
        requireView().findViewById<TextView>(R.id.tv_login_vcode_agreement).onClick(AgreementClickAction(this)::invoke)
    }

    // 发送验证码，成功后 PushIdResponseHandler 开始倒计时
    private fun sendCode() {
        mPhoneNumber = requireView().findViewById<EditText>(R.id.et_login_vcode_phone).text.toString()
        // Only an empty field is refused; the number's format is not checked here.
        if (mPhoneNumber.isEmpty()) return showToast("请输入正确的手机号！")
        // Without a host context the request is dropped quietly, after the number has already been
        // saved.
        val context = getHostContext() ?: return
        WaitingDialogManager.showWaitingDialog(context)
        val params = RequestParams()
        params.put("phone", mPhoneNumber)
        HttpClient.post(RequestHelper.baseUrl + "/login/sendCode", params, PushIdResponseHandler(this, "/login/sendCode", context, true, this))
    }

    fun submitVcode() {
        mPhoneNumber = requireView().findViewById<EditText>(R.id.et_login_vcode_phone).text.toString()
        if (mPhoneNumber.isEmpty()) return showToast("请输入正确的手机号！")
        val code = requireView().findViewById<EditText>(R.id.et_login_vcode_code).text.toString()
        // The callback's two arguments are not read: whenever LoginManager calls it, the success
        // page opens.
        LoginManager.login(requireActivity(), mPhoneNumber, code, true) { _, _ -> openNextPage("登录成功") }
    }

    // 登录成功：提示 msg，进入主页面并关闭登录页
    fun openNextPage(msg: String) {
        showToast(msg)
        // MainActivity is started before the login activity finishes, so the task never stands
        // empty in between.
        startActivity<MainActivity>()
        (activity as BaseActivity?)?.forceFinish()
    }

    fun openAgreement() {
        startActivity<WebActivity>(
            "com.quaritix.gph.main.mine.activity.WebActivity.agreement_title" to "注册协议",
            "com.quaritix.gph.main.mine.activity.WebActivity.agreement_url" to "http://app.shop.example/agreement/PActAndRule.html")
    }

    // 倒计时剩余秒数显示在发送按钮上，到 0 时按钮恢复可用
    override fun navigateTo(index: Int) {
        val send = requireView().findViewById<TextView>(R.id.tv_login_vcode_send)
        // Example: index 42 shows "42s" with the button disabled; index 0 restores the label and
        // enables the button.
        send.text = if (index > 0) "${index}s" else "获取验证码"
        send.isEnabled = index == 0
    }

    // 视图已销毁时停止倒计时
    override fun canGoBack() = view == null

    /**
     * The server's body is shown as the toast text.
     */
    override fun onRequestFailed(url: String, body: String?, code: Int) = showToast(body)

    override fun releaseResources() {}

    /**
     * Counts down from 59 to 0, one tick per second. Example: tick 1 passes 59, tick 60 passes 0,
     * tick 61 stops and resets. The fragment is held weakly, so a pending message does not keep it
     * alive.
     */
    class CountdownHandler(fragment: BackStackCallback) : Handler() {

        private val viewRef = WeakReference(fragment)

        /**
         * Ticks taken in the current run; 0 while no countdown is running.
         */
        private var count = 0

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // Once the fragment is collected the message is dropped and the countdown ends.
            val frag = viewRef.get() ?: return
            when (msg?.what) {
                WHAT_PRINT_TEXT -> {
                    // When canGoBack() is true, the countdown stops and the next start begins
                    // again from 59.
                    if (frag.canGoBack()) {
                        count = 0
                    } else {
                        if (++count > 60) {
                            count = 0
                        } else {
                            frag.navigateTo(60 - count)
                            // Each tick schedules the next, so one message keeps the countdown
                            // going until count passes 60 or the view is gone.
                            sendEmptyMessageDelayed(WHAT_PRINT_TEXT, 1000L)
                        }
                    }
                }
            }
        }
    }
}
