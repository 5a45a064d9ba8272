/*
 * A QMUIConstraintLayout whose background follows skin changes. Background attributes load into
 * the helper at construction, setBackgroundResource records each new id, and applySkin reapplies
 * the recorded background under the current skin.
 */
package com.lorvitix.us.skin

import android.content.Context
import android.util.AttributeSet
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import skin.support.widget.SkinCompatBackgroundHelper
import skin.support.widget.SkinCompatSupportable

class SkinQMUIConstraintLayout @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : QMUIConstraintLayout(context, attrs, defStyleAttr), SkinCompatSupportable {
    private val mBackgroundTintHelper: SkinCompatBackgroundHelper by lazy { SkinCompatBackgroundHelper(this) }

    init {
        mBackgroundTintHelper.loadFromAttributes(attrs, defStyleAttr)
    }

    /**
     * The id goes to the helper after super, so a later applySkin reloads this resource instead of
     * the one from XML.
     */
    override fun setBackgroundResource(resId: Int) {
        super.setBackgroundResource(resId)
        mBackgroundTintHelper.onSetBackgroundResource(resId)
    }

    override fun applySkin() = mBackgroundTintHelper.applySkin()
}
