/*
 * Runs the password login screen. initData wires the toolbar, prefills the phone field and binds
 * the login, code-login, forgot-password and agreement clicks. submitLogin checks the inputs and
 * passes them to LoginManager.login with a ConnectionChangeListener built on this fragment.
 * loginSuccess writes the "agreement" preference and finishes the activity. That stored flag
 * decides two things: whether the next initData shows the agreement checkbox, and whether
 * submitLogin requires it to be ticked. pushRegistrationId sends the login token and the JPush
 * registration ID in a GET request.
 */
package com.quaritix.gphmart.login.password

import android.graphics.Paint
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.net.http.client.HttpClient
import app.request.RequestHelper
import cn.jpush.android.api.JPushInterface
import com.quaritix.gphmart.BaseActivity
import com.quaritix.gphmart.BaseFragment
import com.quaritix.gphmart.R
import com.quaritix.gphmart.c.FragmentStack
import com.quaritix.gphmart.login.LoginActivity
import com.quaritix.gphmart.login.LoginManager
import com.quaritix.gphmart.main.MainActivity
import com.quaritix.reslib.utils.NetworkUtils
import com.quaritix.reslib.utils.PrefUtils
import com.quaritix.reslib.utils.WaitingDialogManager
import com.loopj.android.http.RequestParams
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity

/**
 * Password login screen. The phone number is shared with the code-login screen through
 * LoginVcodeFragment.mPhoneNumber, so each screen prefills from what was typed on the other.
 */
class LoginPwdFragment : BaseFragment() {
    /**
     * Taken from the hosting LoginActivity in initData; it stays null before that or when there is
     * no activity.
     */
    internal var navigator: FragmentStack? = null

    override fun initData() {
        navigator = (activity as LoginActivity?)?.getNavigator()
        requireView().findViewById<ImageView>(R.id.iv_tool_bar_back)?.onClick {
            activity?.onBackPressed()
        }
        requireView().findViewById<View>(R.id.v_tool_bar_line)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_tool_bar_title)?.text = "密码登录"
        requireView().findViewById<ImageView>(R.id.iv_tool_bar_back).visibility = View.GONE
        // An empty shared number leaves the field with whatever the layout gives it.
        if (LoginVcodeFragment.mPhoneNumber.isNotEmpty())
            requireView().findViewById<EditText>(R.id.et_login_pwd_phone).setText(LoginVcodeFragment.mPhoneNumber)
        requireView().findViewById<TextView>(R.id.tv_login_pwd_login).onClick {
            submitLogin()
        }
        // The code-login link keeps the typed number for the code screen, then goes back.
        requireView().findViewById<TextView>(R.id.tv_login_pwd_login_vcode).onClick {
            SavePasswordBackLambda(this@LoginPwdFragment)(it)
        }
        // 密码找回
        requireView().findViewById<TextView>(R.id.tv_login_pwd_forget).onClick {
            SavePasswordNavigateLambda(this@LoginPwdFragment)(it)
        }
        // Once a login has stored the agreement flag, the agreement row is not made visible and
        // everything below is skipped.
        if (PrefUtils.getString(activity, "agreement", "").toString().isNotEmpty()) {
            return
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_login_pwd_agreement).visibility = View.VISIBLE
        // Starts unticked each time the row is shown, so the user must tick it for this login.
        requireView().findViewById<CheckBox>(R.id.cb_login_pwd_login_agreement).isChecked = false
        requireView().findViewById<TextView>(R.id.tv_login_pwd_login_agreement).onClick {
            AgreementLinkLambda(this@LoginPwdFragment)(it)
        }
        requireView().findViewById<TextView>(R.id.tv_login_pwd_login_agreement).apply {
            // Assigns the whole flag set, so the text paint carries only the underline flag.
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
        }
    }

    internal fun submitLogin() {
        // Stored before validation, so even an empty number overwrites the value the code screen
        // prefills from.
        LoginVcodeFragment.mPhoneNumber = requireView().findViewById<EditText>(R.id.et_login_pwd_phone).text.toString()
        val password = requireView().findViewById<EditText>(R.id.et_login_pwd_pwd).text.toString()

        if (LoginVcodeFragment.mPhoneNumber.isEmpty()) {
            showToast("请输入正确的手机号！")
            return
        }

        if (password.isEmpty()) {
            showToast("请输入密码！")
            return
        }
        val agreed = requireView().findViewById<CheckBox>(R.id.cb_login_pwd_login_agreement).isChecked
        // The tick is required only while no agreement flag is stored; after a first successful
        // login, an unticked box passes.
        if (!agreed && PrefUtils.getString(activity, "agreement", "").toString().isEmpty()) {
            showToast("请同意隐私协议！")
            return
        }
        // The !! throws if the fragment is detached when the button is pressed.
        LoginManager.login(activity!!, LoginVcodeFragment.mPhoneNumber, password, listener = ConnectionChangeListener(this))
    }

    /**
     * 登录成功，进入主页面
     */
    internal fun loginSuccess() {
        showToast("登录成功")
        PrefUtils.putString(activity, "agreement", "1")
        // Without network the main screen is not opened, but the activity is still force-finished
        // in both cases.
        if (NetworkUtils.isNetworkAvailable(activity!!)) {
            startActivity<MainActivity>()
        } else {
            showToast(resources.getString(R.string.str_no_network))
        }
        (activity as BaseActivity?)?.forceFinish()
    }

    // 上报推送注册ID
    internal fun pushRegistrationId() {
        val pairs = arrayOf(
            "token" to LoginManager.getToken(activity),
            "registrationID" to JPushInterface.getRegistrationID(activity)
        )
        // Without a host context, no dialog is shown and no request is sent.
        val context = getHostContext() ?: return
        WaitingDialogManager.showWaitingDialog(context)
        val params = RequestParams()
        for (pair in pairs) {
            params.put(pair.first, pair.second)
        }
        HttpClient.get(
            RequestHelper.baseUrl + "/admartpush/pushIdAdmart", params,
            LoginResponseHandler(this, "/admartpush/pushIdAdmart", context, true, this)
        )
    }


    override fun getLayoutResId(): Int {
        return R.layout.fragment_login_pwd
    }

    override fun releaseResources() {}
}
