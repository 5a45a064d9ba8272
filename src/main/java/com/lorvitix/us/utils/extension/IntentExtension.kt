/*
 * Reads and writes Intent and Bundle extras. Both get functions look up the key in the map
 * returned by IntentFieldMethod.internalMap. On Android 13 and later they resolve a BiFunction
 * value and write the result back, and they fall back to the default otherwise. putExtras picks
 * the matching putExtra overload for each value, and runSafely turns any exception thrown by a
 * block into null.
 */
package com.lorvitix.us.utils.extension

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable
import java.util.function.BiFunction

/**
 * Only Exception is caught, so Errors still propagate, and a block that returns null looks the
 * same as one that failed.
 */
fun <T, R> T.runSafely(block: T.() -> R?): R? {
    return try {
        block(this)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Returns defaultValue when the intent is null, the key is absent or null, or resolving fails or
 * yields null; used as intent[key], the default is null.
 */
operator fun <O> Intent?.get(key: String, defaultValue: O? = null): O? {
    var result = defaultValue
    this?.let { intent ->
        (IntentFieldMethod.internalMap(intent)?.get(key))?.let {
            // From Android 13 the stored value may be a BiFunction; resolve it and store the result back
            val value = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && it is BiFunction<*, *, *>) {
                runCatching {
                    val o = it as BiFunction<Any?, Any?, Any?>
                    // The resolved value is put back under the same key, so later reads take the
                    // plain branch instead of calling apply again.
                    val resolved = o.apply(null, null)
                    IntentFieldMethod.internalMap(intent)?.put(key, resolved)
                    resolved
                }.getOrElse { defaultValue }
            } else {
                it
            }
            (value as? O)?.let { found -> result = found }
        }
    }
    return result
}

/**
 * Same lookup as Intent.get, applied to a Bundle; O is erased, so the final cast never rejects a
 * wrongly typed value here, and a mismatch shows up only where the caller uses the result.
 */
fun <O> Bundle?.get(key: String, defaultValue: O? = null): O? {
    var result = defaultValue
    this?.let { bundle ->
        (IntentFieldMethod.internalMap(bundle)?.get(key))?.let {
            // From Android 13 the stored value may be a BiFunction; resolve it and store the result back
            val value = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && it is BiFunction<*, *, *>) {
                runCatching {
                    val o = it as BiFunction<Any?, Any?, Any?>
                    val resolved = o.apply(null, null)
                    IntentFieldMethod.internalMap(bundle)?.put(key, resolved)
                    resolved
                }.getOrElse { defaultValue }
            } else {
                it
            }
            (value as? O)?.let { found -> result = found }
        }
    }
    return result
}

/**
 * Branch order matters: Bundle precedes Parcelable, String precedes CharSequence and Parcelable
 * precedes Serializable, so each value gets the most specific overload; null values and unmatched
 * types are skipped, e.g. putExtras("id" to 5, "tags" to arrayOf("a")) stores an Int and a String
 * array.
 */
fun Intent.putExtras(vararg params: Pair<String, Any?>): Intent {
    if (params.isEmpty()) return this
    params.forEach {
        val name = it.first
        val value = it.second
        when (value) {
            is Int -> putExtra(name, value)
            is Byte -> putExtra(name, value)
            is Char -> putExtra(name, value)
            is Long -> putExtra(name, value)
            is Float -> putExtra(name, value)
            is Short -> putExtra(name, value)
            is Double -> putExtra(name, value)
            is Boolean -> putExtra(name, value)
            is Bundle -> putExtra(name, value)
            is String -> putExtra(name, value)
            is IntArray -> putExtra(name, value)
            is ByteArray -> putExtra(name, value)
            is CharArray -> putExtra(name, value)
            is LongArray -> putExtra(name, value)
            is FloatArray -> putExtra(name, value)
            is Parcelable -> putExtra(name, value)
            is ShortArray -> putExtra(name, value)
            is DoubleArray -> putExtra(name, value)
            is BooleanArray -> putExtra(name, value)
            is CharSequence -> putExtra(name, value)
            is Array<*> -> when {
                // isArrayOf checks the array's runtime element type, so an Array<Any> holding
                // strings fails all three checks and is stored as Serializable.
                value is Array<*> && value.isArrayOf<String>() -> putExtra(name, value as Array<String?>?)
                value is Array<*> && value.isArrayOf<Parcelable>() -> putExtra(name, value as Array<Parcelable?>?)
                value is Array<*> && value.isArrayOf<CharSequence>() -> putExtra(name, value as Array<CharSequence?>?)
                else -> putExtra(name, value as Serializable?)
            }
            is Serializable -> putExtra(name, value)
        }
    }
    return this
}
