/*
 * Starts activities through the fragment's host activity, building an explicit Intent for the
 * reified type. When the fragment has no activity, nothing is started.
 */
package com.lorvitix.us.utils.extension

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

inline fun <reified TARGET : Activity> Fragment.enterActivity(vararg params: Pair<String, Any?>) {
    this.activity?.startActivity(
        Intent(this.activity as Context, TARGET::class.java).putExtras(*params)
    )
}

fun Fragment.enterActivity(intent: Intent) {
    this.activity?.startActivity(intent)
}
