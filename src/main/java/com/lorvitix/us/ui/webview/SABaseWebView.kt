/*
 * Sets up a QMUIWebView subclass when it is built: JavaScript and DOM storage on, zoom off,
 * caching off, pages fitted to the screen, and an app tag added to the user agent. The setup runs
 * from the init block, so it is in place before any page loads. exec runs script strings on the
 * page, and getExtraInsetTop gives the top inset used to keep content clear of the title bar and
 * status bar.
 */
package com.lorvitix.us.ui.webview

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

class SABaseWebView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : QMUIWebView(context, attrs, defStyleAttr) {

    /**
     * Runs after the QMUIWebView constructor, so the settings below are applied before the caller
     * can load anything.
     */
    init {
        init(context)
    }

    protected fun init(context: Context) {
        val settings = settings //获取WebView的各种设置控制
        settings.javaScriptEnabled = true //加载进来的页面是否支持 JavaScript
        settings.setSupportZoom(false) //是否支持缩放功能。
        settings.builtInZoomControls = false // 是否显示缩放按钮,false不显示。
        // Pages that don't declare a charset are decoded with this encoding.
        settings.defaultTextEncodingName = "GBK"
        settings.useWideViewPort = true //将图片调整到适合webview的大小
        settings.loadWithOverviewMode = true // 缩放至屏幕的大小
        settings.domStorageEnabled = true //开启DOM storage API
        // Every load goes to the network instead of reading the cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // https的支持
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets https pages load some http subresources instead of blocking all of them.
            settings.mixedContentMode =
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // Android 传参数给网页
        val pixels = "${QMUIDisplayHelper.getScreenWidth(context)}x${QMUIDisplayHelper.getScreenHeight(context)}"
        // For example, on API 30 with a 1080x2340 screen and density 2.75 this gives
        // "LorviTix/<version> (Android; 30; Screen/1080x2340; Scale/2.75)".
        val UA = "LorviTix/${QMUIPackageHelper.getAppVersion(context)} (Android; ${Build.VERSION.SDK_INT}; Screen/${pixels}; Scale/${QMUIDisplayHelper.getDensity(context)})"
        val web_user_agent = settings.userAgentString
        // The contains check stops the tag being added a second time to a user agent that already
        // has it.
        if (web_user_agent == null || !web_user_agent.contains(UA)) {
            settings.userAgentString = "${web_user_agent}${" "}${UA}"
        }

        // This is a static switch, so it applies to every WebView in the process, not just this
        // one.
        WebView.setWebContentsDebuggingEnabled(false)
    }

    /**
     * webview调用js代码
     *
     * @param jsCode
     */
    fun exec(jsCode: String?) {
        // A null script is skipped, and the null callback means the script's return value is
        // thrown away.
        if (null != jsCode) {
            evaluateJavascript(jsCode, null)
        }
    }

    override fun getExtraInsetTop(density: Float): Int {
        // The density argument is not used; the inset is the dp_45 dimension plus the status bar
        // height, both in pixels.
        return getDimen(R.dimen.dp_45).toInt() + getStatusBarHeight()
    }
}
