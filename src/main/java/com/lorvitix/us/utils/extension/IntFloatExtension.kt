/*
 * Converts between dp and px using the screen density. Adding 0.5 rounds positive values to the
 * nearest integer, so 10 dp at density 2.75 gives 28 px.
 */
package com.lorvitix.us.utils.extension

/**
 * 宽度转化成像素
 **/
fun Float.toPx(): Int {
    return (this * getDensity() + 0.5f).toInt()
}


/**
 * 宽度转化成dp
 **/
fun Float.toDp(): Int {
    return (this / getDensity() + 0.5f).toInt()
}

/**
 * 宽度转化成像素
 **/
fun Int.toPx(): Int {
    return (this * getDensity() + 0.5f).toInt()
}


/**
 * 宽度转化成dp
 **/
fun Int.toDp(): Int {
    return (this / getDensity() + 0.5f).toInt()
}
