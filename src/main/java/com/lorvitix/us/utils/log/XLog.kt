/*
 * Thin wrappers over android.util.Log that use the tag XLog when none is given; info has only the
 * default-tag form.
 */
package com.lorvitix.us.utils.log

import android.util.Log

/**
 * 日志输出
 */
object XLog {
    private const val TAG = "XLog"

    fun d(msg: String) = d(TAG, msg)
    fun d(tag: String, msg: String) = Log.d(tag, msg)
    fun e(msg: String) = e(TAG, msg)
    fun e(tag: String, msg: String) = Log.e(tag, msg)
    fun i(msg: String) = Log.i(TAG, msg)
}
