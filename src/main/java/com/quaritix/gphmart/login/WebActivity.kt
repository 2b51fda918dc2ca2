/*
 * Shows an agreement page in a WebView with a title bar, both taken from intent extras. initViews
 * parses the extras and sets up the title, WebView and back button. It runs on creation and again
 * on each onNewIntent, where setIntent first makes the new intent current.
 */
package com.quaritix.gphmart.login

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView
import com.quaritix.gphmart.BaseActivity
import com.quaritix.gphmart.R

/**
 * 通用WebView Activity，用于加载协议的网页内容。
 *
 * 通过 [AGREEMENT_TYPE_URL] 和 [AGREEMENT_TITLE] 从 Intent 中获取页面地址和标题。
 */
class WebActivity : BaseActivity() {

    companion object {
        /**
         * These keys are private, so the extras can only be named from within this class.
         */
        private const val AGREEMENT_TYPE_URL = "com.quaritix.gph.main.mine.activity.WebActivity.agreement_url"
        private const val AGREEMENT_TITLE = "com.quaritix.gph.main.mine.activity.WebActivity.agreement_title"
    }

    private var url: String = ""
    private var title: String = "入驻协议"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_activity)
        initViews()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new agreement's title and page replace the shown ones.
        setIntent(intent)
        initViews()
    }

    /**
     * 从 Intent 中解析 url 和标题。
     */
    private fun parseIntent(intent: Intent) {
        url = intent.getStringExtra(AGREEMENT_TYPE_URL) ?: ""
        title = intent.getStringExtra(AGREEMENT_TITLE) ?: ""
        // An empty URL calls finish(), and an empty or missing title falls back to the default
        // 入驻协议.
        if (url.isEmpty()) {
            finish()
        }
        if (title.isEmpty()) {
            title = "入驻协议"
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initViews() {
        parseIntent(intent)

        val titleTextView = findViewById<TextView>(R.id.tv_web_title)
        titleTextView.text = title

        findViewById<WebView>(R.id.webview_protocol).apply {
            // JavaScript is enabled, and wide viewport with overview mode makes pages fit the
            // screen width.
            settings.javaScriptEnabled = true
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
        }

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        findViewById<WebView>(R.id.webview_protocol).webViewClient = WebViewClient()

        findViewById<WebView>(R.id.webview_protocol).loadUrl(url)

        findViewById<RelativeLayout>(R.id.iv_person_back).setOnClickListener(WebCloseListener(this))
    }
}
