/*
 * Shows long, centred, dark toasts; JvmName keeps the String extension's JVM signature apart from
 * showToast(String).
 */
package com.lorvitix.us.utils.extension

import android.view.Gravity
import com.blankj.utilcode.util.ToastUtils

fun showToast(text: String) {
    ToastUtils.make()
        .setMode("dark")
        .setGravity(Gravity.CENTER, 0, 0)
        .setDurationIsLong(true)
        .show(text)
}

@JvmName("showToastText")
fun String.showToast() = showToast(this)
