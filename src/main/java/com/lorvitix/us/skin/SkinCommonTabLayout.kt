/*
 * Tab layout that takes part in skin switching: a SkinCompatBackgroundHelper holds the background
 * resource and reapplies it whenever applySkin runs.
 */
package com.lorvitix.us.skin

import android.content.Context
import android.util.AttributeSet
import com.flyco.tablayout.CommonTabLayout
import skin.support.widget.SkinCompatBackgroundHelper
import skin.support.widget.SkinCompatSupportable

/**
 * 可换肤的 CommonTabLayout：换肤时重新应用背景
 */
class SkinCommonTabLayout(context: Context, attrs: AttributeSet?) : CommonTabLayout(context, attrs), SkinCompatSupportable {
    private val mBackgroundTintHelper = SkinCompatBackgroundHelper(this).apply { loadFromAttributes(attrs, 0) }

    override fun setBackgroundResource(resId: Int) {
        super.setBackgroundResource(resId)
        // Recording the resource after the super call means the next applySkin reapplies this
        // resource rather than the one from XML.
        mBackgroundTintHelper.onSetBackgroundResource(resId)
    }

    override fun applySkin() {
        mBackgroundTintHelper.applySkin()
    }
}
