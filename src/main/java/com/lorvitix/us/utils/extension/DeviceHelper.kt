/*
 * Exposes the status bar height in pixels, read once from the application when this file's
 * properties are first initialised. It also adds a ConstraintSet helper that pins a view to all
 * four sides of its parent. BaseApp.application must be set before the height is first read.
 */
package com.lorvitix.us.utils.extension

import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintSet
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.lorvitix.us.BaseApp

private val mStatusBarHeightPx: Int = QMUIStatusBarHelper.getStatusbarHeight(BaseApp.application)
val statusBarHeight: Int
    get() = mStatusBarHeightPx

/**
 * The JVM name lets Java callers use statusBarHeightPx().
 */
@JvmName("statusBarHeightPx")
fun getStatusBarHeight() = statusBarHeight

fun ConstraintSet.alignToParent(@IdRes id: Int) {
    //和父布局上下左右对齐
    this.connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
    this.connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
    // START and END, rather than LEFT and RIGHT, mirror correctly in right-to-left layouts.
    this.connect(id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
    this.connect(id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
}
