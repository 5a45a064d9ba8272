/*
 * Fakes semibold text by also stroking glyph outlines one pixel wide.
 */
package com.lorvitix.us.utils.extension

import android.graphics.Paint
import android.widget.TextView

fun TextView.setTextSemibold() {
    paint.style = Paint.Style.FILL_AND_STROKE
    paint.strokeWidth = 1f
}
