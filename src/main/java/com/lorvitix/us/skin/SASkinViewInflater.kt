/*
 * Swaps five QMUI and FlycoTabLayout view classes for their Skin subclasses during skin-aware
 * inflation. For any other tag it creates no view and returns null.
 */
package com.lorvitix.us.skin

import android.content.Context
import android.util.AttributeSet
import android.view.View
import skin.support.app.SkinLayoutInflater

class SASkinViewInflater : SkinLayoutInflater {
    override fun createView(context: Context, name: String?, attrs: AttributeSet): View? {
        // Matching is on the exact fully qualified tag as written in the layout XML, so a short
        // name or a null name falls through to null.
        when (name) {
            "com.qmuiteam.qmui.layout.QMUIConstraintLayout" -> return SkinQMUIConstraintLayout(context, attrs)
            "com.qmuiteam.qmui.layout.QMUIFrameLayout" -> return SkinQMUIFrameLayout(context, attrs)
            "com.flyco.tablayout.SlidingTabLayout" -> return SkinSlidingTabLayout(context, attrs)
            "com.flyco.tablayout.CommonTabLayout" -> return SkinCommonTabLayout(context, attrs)
            "com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton" -> return SkinQMUIRoundButton(context, attrs)
            else -> return null
        }
    }
}
