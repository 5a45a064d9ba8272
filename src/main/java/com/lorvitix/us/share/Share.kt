/*
 * Shares a link as plain text through an ACTION_SEND intent, aimed either at one app's package or
 * at the system chooser. Every public function funnels into the private shareText. Only the
 * Facebook variant passes its caller's Activity; the others start from the application context.
 */
package com.lorvitix.us.share

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import com.lorvitix.us.BaseApp
import com.lorvitix.us.R
import com.lorvitix.us.utils.extension.getString
import com.lorvitix.us.utils.extension.showToast

/**
 * Sends the link as plain text to the given app (or to the system chooser when the package is
 * null). A missing app shows the share-failed toast.
 */
private fun shareText(url: String, packageName: String?, context: Context = BaseApp.application) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
    val intent = if (packageName == null) Intent.createChooser(send, null) else send.setPackage(packageName)
    // Starting an activity from a non-Activity context such as the application needs
    // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        showToast(getString(R.string.toast_share_failed))
    }
}

fun shareToWhatsApp(url: String) = shareText(url, "com.whatsapp")

fun shareToLine(url: String) = shareText(url, "jp.naver.line.android")

fun shareToTwitter(url: String) = shareText(url, "com.twitter.android")

fun shareToFacebook(url: String, activity: Activity) = shareText(url, "com.facebook.katana", activity)

fun shareWithSystem(url: String) = shareText(url, null)
