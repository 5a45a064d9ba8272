/*
 * Renders every Bundle entry as "key->value" on its own line; an empty Bundle gives "".
 */
package com.lorvitix.us.utils.extension

import android.os.Bundle

fun Bundle.bundleToString(): String {
    val result = StringBuilder()
    for (key in this.keySet()) {
        result.append(key)
        result.append("->")
        result.append(this[key])
        result.append("\n")
    }
    return result.toString()
}
