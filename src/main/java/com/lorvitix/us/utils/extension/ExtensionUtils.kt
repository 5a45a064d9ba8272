/*
 * Resource helpers that read everything through BaseApp.application, so callers need no Context.
 * Colors and drawables go through SkinCompatResources, so they can follow the active skin.
 * Strings, string arrays, dimensions, density and color state lists use the plain Android
 * resources.
 */
package com.lorvitix.us.utils.extension

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.lorvitix.us.BaseApp

import skin.support.content.res.SkinCompatResources

/**
 * 获取屏幕密度
 **/
fun getDensity(): Float {
    return BaseApp.application.getResources().displayMetrics.density
}

/**
 * 通过资源id获取字体颜色
 **/
fun getColorForId(resourceId: Int): Int {
    return SkinCompatResources.getColor(BaseApp.application, resourceId)
}

/**
 * 通过资源id获取字体color
 **/
fun getStateColorList(resourceId: Int): ColorStateList {
    // ContextCompat can return null here, so an empty ColorStateList with no states and no colors
    // is returned in its place.
    return ContextCompat.getColorStateList(BaseApp.application, resourceId)
        ?: ColorStateList(emptyArray(), IntArray(0))
}


/**
 * 通过资源id获取Drawable
 **/
fun getDrawableForId(resourceId: Int): Drawable {
    return SkinCompatResources.getDrawable(BaseApp.application, resourceId)
}


/**
 * 通过资源id获取字符串
 **/
fun getString(resourceId: Int): String {
    return BaseApp.application.getString(resourceId)
}


/**
 * 通过资源id获取字符串数组
 **/
fun getStringArray(resourceId: Int): Array<String> {
    return BaseApp.application.getResources().getStringArray(resourceId)
}

/**
 * 获取带占位符的字符串
 */
fun getStringTemplate(resourceId: Int, vararg value: Any): String =
    BaseApp.application.getString(resourceId, *value)


/**
 * 通过资源id获取尺寸
 **/
fun getDimen(resourceId: Int): Float = BaseApp.application.resources?.getDimension(
    resourceId
) ?: 0f
