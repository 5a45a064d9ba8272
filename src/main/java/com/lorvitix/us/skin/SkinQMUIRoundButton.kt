/*
 * A QMUIRoundButton that follows runtime skin changes. Background and text attributes go to the
 * two skin-support helpers. The resource IDs of the round background and border colors are stored
 * separately so they can be looked up again against the current skin. The constructor reads the
 * attributes and applies the colors once, and applySkin repeats both steps. The setter overrides
 * tell the helpers about resources set later in code, so a later skin change reapplies those too.
 */
package com.lorvitix.us.skin

import android.content.Context
import android.util.AttributeSet
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.lorvitix.us.R
import skin.support.content.res.SkinCompatResources
import skin.support.widget.SkinCompatBackgroundHelper
import skin.support.widget.SkinCompatHelper
import skin.support.widget.SkinCompatSupportable
import skin.support.widget.SkinCompatTextHelper

class SkinQMUIRoundButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : QMUIRoundButton(context, attrs, defStyleAttr), SkinCompatSupportable {

    private val mBackgroundTintHelper: SkinCompatBackgroundHelper by lazy {
        SkinCompatBackgroundHelper(this)
    }

    private val mTextTintHelper: SkinCompatTextHelper by lazy {
        SkinCompatTextHelper(this)
    }

    private var mQmuiBackgroundColor: Int = 0
    private var mBorderColorResId: Int = 0

    init {
        // Load the skin-aware background and text attributes
        mBackgroundTintHelper.loadFromAttributes(attrs, defStyleAttr)
        // Both helpers must read the attributes before the QMUI colors are applied, so that
        // applySkin has data to re-resolve.
        mTextTintHelper.loadFromAttributes(attrs, defStyleAttr)
        // Now handle the attributes for the QMUIRoundButton itself
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.QMUIRoundButton, defStyleAttr, 0
        )
        // Only resource references are kept; a literal color yields 0 and is never re-skinned.
        mQmuiBackgroundColor = a.getResourceId(R.styleable.QMUIRoundButton_qmui_backgroundColor, 0)
        // A zero here means nothing to re-skin. The apply methods below then leave whatever color
        // the superclass set.
        mBorderColorResId = a.getResourceId(R.styleable.QMUIRoundButton_qmui_borderColor, 0)
        a.recycle()

        applyQmuiBackgroundColorResource()
        applyBorderColorResource()
    }

    private fun applyBorderColorResource() {
        // The checked ID is written back, so an ID that the check rejects stays rejected on every
        // later applySkin.
        mBorderColorResId = SkinCompatHelper.checkResourceId(mBorderColorResId)
        if (mBorderColorResId != 0) {
            setStrokeColors(SkinCompatResources.getColorStateList(context, mBorderColorResId))
        }
    }

    private fun applyQmuiBackgroundColorResource() {
        mQmuiBackgroundColor = SkinCompatHelper.checkResourceId(mQmuiBackgroundColor)
        if (mQmuiBackgroundColor != 0) {
            // setBgData receives a whole ColorStateList, so pressed and disabled states also
            // follow the skin.
            setBgData(SkinCompatResources.getColorStateList(context, mQmuiBackgroundColor))
        }
    }

    override fun setTextAppearance(resId: Int) {
        // Routes through the two-argument overload, so the text helper is notified on one path
        // only.
        this.setTextAppearance(context, resId)
    }

    override fun setTextAppearance(context: Context, resId: Int) {
        super.setTextAppearance(context, resId)
        mTextTintHelper.onSetTextAppearance(context, resId)
    }

    override fun setCompoundDrawablesRelativeWithIntrinsicBounds(
        start: Int, top: Int, end: Int, bottom: Int
    ) {
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
        mTextTintHelper.onSetCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
    }

    override fun setCompoundDrawablesWithIntrinsicBounds(
        left: Int, top: Int, right: Int, bottom: Int
    ) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
        mTextTintHelper.onSetCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
    }

    override fun setBackgroundResource(resId: Int) {
        super.setBackgroundResource(resId)
        // The super call runs first, then the helper records the ID, so the next applySkin can
        // load the skinned version.
        mBackgroundTintHelper.onSetBackgroundResource(resId)
    }

    override fun applySkin() {
        // The helpers run before the stored colors, so the QMUI background and border are set
        // after any helper-driven background change.
        mBackgroundTintHelper.applySkin()
        mTextTintHelper.applySkin()
        applyBorderColorResource()
        applyQmuiBackgroundColorResource()
    }
}
