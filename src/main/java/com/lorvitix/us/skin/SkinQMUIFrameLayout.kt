/*
 * A QMUIFrameLayout whose background, QMUI background color and border color follow skin changes.
 * Construction loads background attributes into the helper, stores the two color resource ids from
 * the QMUIRoundFrameLayout styleable and applies them once. applySkin repeats that work under the
 * current skin. Keeping ids rather than resolved colors lets each skin switch resolve the colors
 * again.
 */
package com.lorvitix.us.skin

import android.content.Context
import android.util.AttributeSet
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.lorvitix.us.R
import skin.support.content.res.SkinCompatResources
import skin.support.widget.SkinCompatBackgroundHelper
import skin.support.widget.SkinCompatHelper
import skin.support.widget.SkinCompatSupportable

class SkinQMUIFrameLayout @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : QMUIFrameLayout(context, attrs, defStyleAttr), SkinCompatSupportable{
    private val mBackgroundTintHelper: SkinCompatBackgroundHelper by lazy { SkinCompatBackgroundHelper(this) }
    /**
     * Both ids stay 0 when the attribute is absent, and the apply methods treat 0 as nothing to
     * set.
     */
    private var mQmuiBackgroundColor = 0
    private var mBorderColorResId = 0

    init {
        mBackgroundTintHelper.loadFromAttributes(attrs, defStyleAttr)

        // A null context throws here despite the nullable parameter.
        val typeArray = context!!.obtainStyledAttributes(attrs, R.styleable.QMUIRoundFrameLayout, defStyleAttr, 0)
        mQmuiBackgroundColor = typeArray.getResourceId(R.styleable.QMUIRoundFrameLayout_qmui_backgroundColor, 0)
        mBorderColorResId = typeArray.getResourceId(R.styleable.QMUIRoundFrameLayout_qmui_borderColor, 0)
        // Both ids are read before recycle, because a recycled TypedArray must not be read again.
        typeArray.recycle()
        applyQmuiBackgroundColorResource()
        applyBorderColorResource()
    }

    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
    }

    override fun setBackgroundResource(resId: Int) {
        super.setBackgroundResource(resId)
        mBackgroundTintHelper.onSetBackgroundResource(resId)
    }

    private fun applyBorderColorResource() {
        // An id that checkResourceId turns into 0 is stored as 0, so it is skipped now and on
        // every later skin switch.
        mBorderColorResId = SkinCompatHelper.checkResourceId(mBorderColorResId)
        if (mBorderColorResId != 0) {
            setBorderColor(SkinCompatResources.getColor(context, mBorderColorResId))
        }
    }

    private fun applyQmuiBackgroundColorResource() {
        mQmuiBackgroundColor = SkinCompatHelper.checkResourceId(mQmuiBackgroundColor)
        if (mQmuiBackgroundColor != 0) {
            setBackgroundColor(SkinCompatResources.getColor(context, mQmuiBackgroundColor))
        }
    }

    override fun applySkin() {
        mBackgroundTintHelper.applySkin()
        applyBorderColorResource()
        // The QMUI background color is applied last, so on a skin switch its color is set after
        // the helper's background.
        applyQmuiBackgroundColorResource()
    }
}
