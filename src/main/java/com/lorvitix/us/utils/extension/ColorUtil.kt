/*
 * Each read yields a new opaque colour with channels from 0 to 255.
 */
package com.lorvitix.us.utils.extension

import android.graphics.Color

val randomColor: Int
    get() = Color.rgb((0 until 256).random(), (0 until 256).random(), (0 until 256).random())
