/*
 * Hosts the login flow in a single fragment container. onCreate sets a translucent full-screen
 * window, then builds a FragmentStack on fl_content and pushes the first screen chosen from the
 * intent extra. getNavigator exposes that stack, and back presses pop it until one fragment
 * remains.
 */
package com.quaritix.gphmart.login

import android.os.Bundle
import com.quaritix.gphmart.BaseActivity
import com.quaritix.gphmart.R
import com.quaritix.gphmart.c.FragmentStack
import com.quaritix.gphmart.login.password.LoginPwdFragment
import com.quaritix.gphmart.login.password.LoginVcodeFragment
import com.quaritix.reslib.utils.StatusBarUtils
import com.quaritix.reslib.utils.WindowUtils

class LoginActivity : BaseActivity() {

    private var navigator: FragmentStack? = null
    /**
     * 登录类型，用于决定显示哪个 Fragment
     */
    private var loginType: String = "登录"

    companion object {
        const val LOGIN_TYPE_KEY = "LoginActivity.mType"
        const val LOGIN_TYPE_LOGIN = "登录"
        const val LOGIN_TYPE_FORGET_PWD = "修改密码"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment)
        StatusBarUtils.setTranslucent(this)
        WindowUtils.setFullScreen(window)
        initFragments()
    }

    /**
     * 初始化 Fragment 栈，根据传入的 [LOGIN_TYPE_KEY] 选择首个 Fragment。
     */
    private fun initFragments() {
        loginType = intent.getStringExtra(LOGIN_TYPE_KEY) ?: LOGIN_TYPE_LOGIN
        val stack = FragmentStack(
            supportFragmentManager,
            R.id.fl_content
        )
        navigator = stack

        // Only the exact LOGIN_TYPE_FORGET_PWD value opens the verification-code fragment. Any
        // other string, including unknown ones or a missing extra, falls to the password fragment.
        when (loginType) {
            LOGIN_TYPE_FORGET_PWD -> {
                stack.addFragment(LoginVcodeFragment())
            }

            else -> {
                stack.addFragment(LoginPwdFragment())
            }
        }
    }

    fun getNavigator(): FragmentStack? {
        return navigator
    }

    override fun onBackPressed() {
        // With no stack yet, or one fragment left, back finishes the activity through forceFinish;
        // otherwise it pops one fragment.
        val stack = navigator ?: run { forceFinish(); return }
        if (stack.size > 1) {
            stack.popFragment()
        } else {
            forceFinish()
        }
    }
}
