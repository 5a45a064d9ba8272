/*
 * Builds a log tag from the receiver's simple class name, a space and an optional suffix.
 */
package com.lorvitix.us.utils.extension

fun Any.LOG_TAG(string: String = "") = javaClass.simpleName + " $string"
