/*
 * Kotlin properties and helpers for a view's layout size and margins. Each one writes by assigning
 * layoutParams back, which makes the view request a new layout.
 */
package com.lorvitix.us.utils.extension

import android.view.View
import android.view.ViewGroup

/**
 * 布局参数里的宽高(px)
 */
var View.setHeight: Int
    get() = layoutParams.height
    set(value) {
        // The view must already have layout params. The value may also be MATCH_PARENT or
        // WRAP_CONTENT.
        layoutParams = layoutParams.apply { height = value }
    }

var View.setWidth: Int
    get() = layoutParams.width
    set(value) {
        layoutParams = layoutParams.apply { width = value }
    }

var View.topMargin: Int
    /**
     * JvmName keeps these accessors from clashing on the JVM with getTopMargin and setTopMargin
     * below. Reading gives 0 when the params have no margins, but setting then throws a
     * ClassCastException.
     */
    @JvmName("layoutTopMargin") get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
    @JvmName("layoutTopMargin") set(value) {
        layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply { topMargin = value }
    }

fun View.getTopMargin() = topMargin
fun View.setTopMargin(margin: Int) { topMargin = margin }

fun View.setBottomMargin(margin: Int) {
    layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply { bottomMargin = margin }
}

fun getLeftMargin(view: View) = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
fun getRightMargin(view: View) = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
