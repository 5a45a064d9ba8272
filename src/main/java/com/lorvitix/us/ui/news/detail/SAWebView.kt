/*
 * Configures a QMUI web view by enabling JavaScript and DOM storage, turning off zoom and caching,
 * setting GBK text encoding and a large default font, and allowing mixed content on Lollipop and
 * later. It also appends a client identifier to the user agent. exec runs script strings, and
 * getExtraInsetTop reports the top inset.
 */
package com.lorvitix.us.ui.news.detail

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIPackageHelper
import com.qmuiteam.qmui.widget.webview.QMUIWebView
import com.lorvitix.us.R
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.extension.getStatusBarHeight

class SAWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : QMUIWebView(context, attrs, defStyleAttr) {

    /**
     * The init block runs after the superclass constructor, so settings already exists when init
     * reads it.
     */
    init {
        init(context)
    }

    protected fun init(context: Context) {
        settings.run {
            javaScriptEnabled = true
            setSupportZoom(false)
            builtInZoomControls = false
            defaultTextEncodingName = "GBK"
            useWideViewPort = true
            loadWithOverviewMode = true
            domStorageEnabled = true
            defaultFontSize = 50
            cacheMode = WebSettings.LOAD_NO_CACHE
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        // Append an app-specific identifier to the user agent once
        val screen = QMUIDisplayHelper.getScreenWidth(context).toString() + "x" + QMUIDisplayHelper.getScreenHeight(context)
        // Produces, for example, "LorviTix/<version> (Android; 30; Screen/1080x2340; Scale/2.75)".
        val ua = "LorviTix/" + QMUIPackageHelper.getAppVersion(context) + " (Android; " +
                Build.VERSION.SDK_INT + "; Screen/" + screen + "; Scale/" + QMUIDisplayHelper.getDensity(context) + ")"
        val oldUserAgent = settings.userAgentString
        // The suffix is added only when the current agent lacks it, so calling init again does not
        // duplicate it.
        if (oldUserAgent == null || !oldUserAgent.contains(ua)) {
            settings.userAgentString = "$oldUserAgent $ua"
        }

        WebView.setWebContentsDebuggingEnabled(false)
    }

    /**
     * A null script is ignored, and the result callback is null, so any value the script returns
     * is dropped.
     */
    fun exec(jsCode: String?) {
        if (jsCode != null) {
            evaluateJavascript(jsCode, null)
        }
    }

    /**
     * The density argument is unused; the inset is the dp_45 dimension truncated to an int plus
     * the status bar height.
     */
    override fun getExtraInsetTop(density: Float): Int {
        return getDimen(R.dimen.dp_45).toInt() + getStatusBarHeight()
    }
}
