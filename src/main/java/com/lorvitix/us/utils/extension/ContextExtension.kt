/*
 * Reads screen size and aspect ratio through the application context. It checks network and
 * location state through system services and opens the wireless settings screen. screenRatio
 * reuses screenWidth and screenHeight, and it also needs the last activity on
 * ActivityManagerUtil's stack to check for a visible navigation bar. Each boolean check returns
 * false when its system service cannot be obtained.
 */
package com.lorvitix.us.utils.extension

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings.ACTION_WIRELESS_SETTINGS
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager
import com.blankj.utilcode.util.BarUtils
import com.lorvitix.us.BaseApp
import com.lorvitix.us.base.ActivityManagerUtil
import java.util.Stack

val screenWidth: Int
    get() {
        // getRealSize reports the full display size, including system bars. displayMetrics is used
        // only when no WindowManager is available.
        val wm = BaseApp.application.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        wm?.let {
            val point = Point()
            it.defaultDisplay.getRealSize(point)
            return point.x
        }
        val dm: DisplayMetrics = BaseApp.application.resources.displayMetrics
        return dm.widthPixels
    }

val screenHeight: Int
    get() {
        val wm = BaseApp.application.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        wm?.let {
            val point = Point()
            it.defaultDisplay.getRealSize(point)
            return point.y
        }
        val dm: DisplayMetrics = BaseApp.application.resources.displayMetrics
        return dm.heightPixels
    }

val screenRatio: Float
    get() {
        // The `!!` and last() throw unless the stack exists and holds at least one activity.
        val activities: Stack<Activity> = ActivityManagerUtil.appManager.getStack()!!
        val realScreenHeight: Int = screenHeight
        // The ratio is height over width. For example, 2340 / 1080 ≈ 2.17 with no navigation bar.
        // When the bar is visible, the action bar height is taken off the height first.
        return if (BarUtils.isNavBarVisible(activities.last())) (realScreenHeight - BarUtils.getActionBarHeight()) / screenWidth.toFloat() else screenHeight.toFloat() / screenWidth.toFloat()
    }

fun Context.openNetworkSettings(isNeedResult: Boolean = false) {
    // A context that is not an Activity does nothing here, because the safe cast yields null. The
    // request code is 0.
    if (isNeedResult) {
        (this as? Activity)?.startActivityForResult(
            Intent(ACTION_WIRELESS_SETTINGS),
            0
        )
    } else {
        // FLAG_ACTIVITY_NEW_TASK is needed because this may be started from a non-activity context
        // such as the application.
        startActivity(Intent(ACTION_WIRELESS_SETTINGS).also { it.flags = Intent.FLAG_ACTIVITY_NEW_TASK })
    }
}

/**
 * 判断网络是否可用
 *
 * @return 检测结果
 */
@SuppressLint("MissingPermission")
fun Context.isConnectedNetwork(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    return connectivityManager?.activeNetworkInfo?.isConnected ?: false
}

/**
 * 判断当前网络是否已连接，或移动网络是否为 UMTS
 *
 * @return 检测结果
 */
@Suppress("DEPRECATION")
@SuppressLint("MissingPermission")
fun Context.isWifiEnabled(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    connectivityManager?.activeNetworkInfo?.let {
        // True when the active network is connected, whatever its type, or when the mobile network
        // type is UMTS. With no active network, the result is false.
        return it.state == NetworkInfo.State.CONNECTED || telephonyManager?.networkType == TelephonyManager.NETWORK_TYPE_UMTS
    }
    return false
}

/**
 * 判断GPS 是否打开
 *
 * @return 检测结果
 */
@SuppressLint("WrongConstant")
fun Context.isGpsEnabled(): Boolean {
    val lm = getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    lm?.let {
        // getProviders(true) lists only enabled providers, so any enabled provider counts, not
        // just GPS; the passive provider is always enabled and does not count.
        val accessibleProviders: List<String> = it.getProviders(true)
        return accessibleProviders.any { provider -> provider != LocationManager.PASSIVE_PROVIDER }
    }
    // There is no LocationManager, so no provider can be enabled.
    return false
}
