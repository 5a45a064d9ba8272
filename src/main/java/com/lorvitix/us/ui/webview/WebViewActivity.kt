/*
 * Shows web content in webView using intent extras: a URL, or an HTML string when no URL is given.
 * The title bar shows the titleString extra if there is one. When there is no HTML string, the
 * title is replaced by each page's own title once it finishes loading.
 */
package com.lorvitix.us.ui.webview

import android.text.TextUtils
import android.webkit.WebView
import android.widget.TextView
import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.utils.extension.addHeaderLabel
import com.lorvitix.us.utils.extension.get
import kotlinx.android.synthetic.main.activity_web_view.*

/**
 * des webview界面
 */
class WebViewActivity : BaseActivity<BaseViewModel>(R.layout.activity_web_view) {

    // Lazy, so the extra is read on first use; a missing extra becomes an empty string.
    private val urlString: String by lazy {
        intent.get<String>("urlString") ?: ""
    }

    private val htmlString: String by lazy {
        intent.get<String>("htmlString") ?: ""
    }

    private val titleString: String by lazy {
        intent.get<String>("titleString") ?: ""
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Always makes the title bar visible, whatever isVisible the caller passes.
        super.initTitleBarLayout(true)
        if (titleString.isNotEmpty()) {
            activityTabBar.findViewById<TextView>(R.id.centerTitle).text = titleString
        }
    }

    override fun initView() {

        if (TextUtils.isEmpty(htmlString)) {
            // Set only when there is no HTML string, so URL pages update the title and HTML
            // content keeps titleString.
            webView.webViewClient = object : QMUIWebViewClient(true, false) {
                override fun onPageFinished(loadWebView: WebView?, url: String?) {
                    super.onPageFinished(loadWebView, url)
                    // After each load, a non-empty page title replaces the title bar text,
                    // including one set from titleString.
                    val title = loadWebView!!.title
                    if (!TextUtils.isEmpty(title)) {
                        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = title
                    }
                }
            }
        }

        // If both extras are set, the URL wins; if neither is set, nothing is loaded.
        if (urlString.isNotEmpty()) {
            webView.loadUrl(urlString)
        } else if (htmlString.isNotEmpty()) {
            // The HTML is passed through addHeaderLabel, then loaded as UTF-8 with no base URL.
            webView.loadDataWithBaseURL(null, htmlString.addHeaderLabel(), "text/html", "utf-8", null)
        }
    }
}
