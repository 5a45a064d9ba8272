/*
 * Sliding tab layout whose background resource, taken from XML or set later, is kept by a
 * SkinCompatBackgroundHelper and reapplied on applySkin.
 */
package com.lorvitix.us.skin

import android.content.Context
import android.util.AttributeSet
import com.flyco.tablayout.SlidingTabLayout
import skin.support.widget.SkinCompatBackgroundHelper
import skin.support.widget.SkinCompatSupportable

/**
 * 可换肤的 SlidingTabLayout：换肤时重新应用背景
 */
class SkinSlidingTabLayout(context: Context, attrs: AttributeSet?) : SlidingTabLayout(context, attrs), SkinCompatSupportable {
    private val mBackgroundTintHelper = SkinCompatBackgroundHelper(this).apply { loadFromAttributes(attrs, 0) }

    override fun setBackgroundResource(resId: Int) {
        super.setBackgroundResource(resId)
        // Without this call the helper keeps the XML background, and a skin change would revert a
        // resource set in code.
        mBackgroundTintHelper.onSetBackgroundResource(resId)
    }

    override fun applySkin() {
        mBackgroundTintHelper.applySkin()
    }
}
