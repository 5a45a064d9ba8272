/*
 * Extension functions on Activity for screen capture, orientation and full-screen control,
 * starting activities with extras, returning results and runtime permission checks.
 * startActivityForResult gives each launch a fresh code from the shared counter sRequestCode. It
 * routes the result through a GhostFragment added to the support fragment manager, which is
 * removed again once the callback has run. callPhone is built on checkHavePermission, and its
 * granted or denied answer decides between calling and dialling.
 */
package com.lorvitix.us.utils.extension

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions

fun Activity.screenShot(isDeleteStatusBar: Boolean = true): Bitmap {
    val decorView = window.decorView
    // The drawing cache has to be enabled and built before drawingCache holds the window's pixels.
    decorView.isDrawingCacheEnabled = true
    decorView.buildDrawingCache()
    val bitmap = decorView.drawingCache
    val frame = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(frame)
    val resultBitmap = if (isDeleteStatusBar) {
        // The status bar height comes from the platform's own "status_bar_height" dimension
        // resource.
        val statusBarHeight = resources.getDimensionPixelSize(
            resources.getIdentifier("status_bar_height", "dimen", "android")
        )
        // The crop starts at the status bar height and is shorter by the same amount. For example,
        // a 1080x2340 display with a 63 px bar yields 1080x2277 starting at row 63.
        Bitmap.createBitmap(bitmap, 0, statusBarHeight, frame.widthPixels, frame.heightPixels - statusBarHeight)
    } else {
        Bitmap.createBitmap(bitmap, 0, 0, frame.widthPixels, frame.heightPixels)
    }
    // The cache is destroyed only after createBitmap has read from it.
    decorView.destroyDrawingCache()
    return resultBitmap!!
}

inline fun <reified TARGET : Activity> Activity.startActivity(vararg params: Pair<String, Any>) =
        startActivity(Intent(this, TARGET::class.java).putExtras(*params))

/**
 * On an undefined orientation, both isPortrait and isLandscape return false.
 */
fun Activity.isPortrait(): Boolean {
    return this.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}

fun Activity.isLandscape(): Boolean {
    return this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

fun Activity.setPortrait() {
    this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
}

fun Activity.setLandscape() {
    this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
}

fun Activity.setFullScreen() {
    // FLAG_FULLSCREEN hides the status bar, and FLAG_LAYOUT_NO_LIMITS lets the window lay out
    // beyond the screen decorations.
    window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_FULLSCREEN)
}

// 达到 Int.MAX_VALUE 时重置为 1
var sRequestCode = 0
    set(value) {
        // Because MAX_VALUE itself is stored as 1, `sRequestCode += 1` never overflows into
        // negative codes. Counting goes ..., MAX_VALUE - 1, then 1.
        field = if (value >= Int.MAX_VALUE) 1 else value
    }


@Suppress("DEPRECATION")
inline fun <reified TARGET : Activity> Activity.startActivityForResult(
        vararg params: Pair<String, Any>,
        noinline callback: (Intent?) -> Unit
) {
    // Only an AppCompatActivity has supportFragmentManager. Any other activity gets a null result
    // at once and nothing is started.
    if (this !is AppCompatActivity) {
        callback.invoke(null)
        return
    }

    val intent = Intent(this, TARGET::class.java).putExtras(*params)
    val fm = supportFragmentManager
    val ghostFragment = GhostFragment()
    // The counter is bumped before init, so each fragment receives its own code.
    sRequestCode += 1
    // When the fragment reports back, the caller's callback runs first and the fragment is then
    // removed, so it does not outlive its result.
    ghostFragment.init(sRequestCode, intent) {
        callback.invoke(it)
        fm.beginTransaction().remove(ghostFragment).commitAllowingStateLoss()
    }
    // Every fragment uses the same tag, the class's simple name. Committing with state loss lets
    // the launch go ahead even after state has been saved.
    fm.beginTransaction().add(ghostFragment, GhostFragment::class.java.simpleName).commitAllowingStateLoss()
}

fun Activity.finish(vararg params: Pair<String, Any>) {
    val intent = Intent().putExtras(*params)
    // The result must be set before finish() so that it is delivered to the caller.
    setResult(Activity.RESULT_OK, intent)
    finish()
}

fun Activity.getWindowHeight() = resources.displayMetrics.heightPixels

/**
 * A single permission takes precedence over permissionArray. If both are null, no request is made
 * and block is never called.
 */
fun Activity.checkHavePermission(permission: String? = null, permissionArray: Array<String>? = null, block: (Boolean) -> Unit) {
    var xxPermission: XXPermissions? = null
    permission?.let {
        xxPermission = XXPermissions.with(this).permission(it)
    } ?: let {
        permissionArray?.let { permission ->
            xxPermission = XXPermissions.with(this).permission(permission)
        }
    }
    xxPermission?.let {
        it.request(object : OnPermission {
            override fun hasPermission(granted: MutableList<String>?, isAll: Boolean) {
                // isAll is false when only some permissions were granted, so block receives false
                // in that case too.
                block.invoke(isAll)
            }

            override fun noPermission(denied: MutableList<String>?, quick: Boolean) {
                block.invoke(false)
            }
        })
    }
}

fun Activity.callPhone(phoneNum: String) {
    checkHavePermission(permission = Manifest.permission.CALL_PHONE) {
        val intent = Intent()
        intent.data = Uri.parse("tel:$phoneNum")
        // If permission is granted, ACTION_CALL places the call directly; if denied, ACTION_DIAL
        // only opens the dialer with the number filled in.
        intent.action = if (it)Intent.ACTION_CALL else Intent.ACTION_DIAL
        startActivity(intent)
    }
}
