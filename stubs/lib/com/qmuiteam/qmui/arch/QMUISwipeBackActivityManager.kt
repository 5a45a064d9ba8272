// Stand-in for QMUI's arch module (not in the served qmui 2.0.1): only the members this app calls.
package com.qmuiteam.qmui.arch

import android.app.Application

/** Swipe-back is not rebuilt ([QMUIActivity] is plain), so there is no activity stack to track. */
object QMUISwipeBackActivityManager {
    @JvmStatic
    fun init(application: Application) = Unit
}
