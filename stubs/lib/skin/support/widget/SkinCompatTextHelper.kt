// Stand-in for skin-support (not served by any registry): only the members this app calls.
package skin.support.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import skin.support.content.res.SkinCompatResources

/** Keeps a TextView's text colour, hint colour and compound drawable ids and sets them from the current skin. */
class SkinCompatTextHelper(private val view: TextView) : SkinCompatHelper() {
    private var textColorResId = 0
    private var hintColorResId = 0
    private var drawableIds = IntArray(4)
    private var relativeDrawables = false

    private fun readColors(a: android.content.res.TypedArray) {
        // Indices follow the sorted attribute array: textColor, textColorHint.
        checkResourceId(a.getResourceId(0, 0)).let { if (it != 0) textColorResId = it }
        checkResourceId(a.getResourceId(1, 0)).let { if (it != 0) hintColorResId = it }
        a.recycle()
    }

    /**
     * Reads only the two colours, while skin-support also reads the drawableLeft, drawableTop,
     * drawableRight and drawableBottom attributes here, so this stub never re-skins compound
     * drawables set in XML.
     */
    fun loadFromAttributes(attrs: AttributeSet?, defStyleAttr: Int) =
        readColors(view.context.obtainStyledAttributes(attrs, COLOR_ATTRS, defStyleAttr, 0))

    fun onSetTextAppearance(context: Context, resId: Int) =
        readColors(context.obtainStyledAttributes(resId, COLOR_ATTRS))

    fun onSetCompoundDrawablesWithIntrinsicBounds(left: Int, top: Int, right: Int, bottom: Int) {
        drawableIds = intArrayOf(left, top, right, bottom).map { checkResourceId(it) }.toIntArray()
        relativeDrawables = false
    }

    fun onSetCompoundDrawablesRelativeWithIntrinsicBounds(start: Int, top: Int, end: Int, bottom: Int) {
        drawableIds = intArrayOf(start, top, end, bottom).map { checkResourceId(it) }.toIntArray()
        relativeDrawables = true
    }

    override fun applySkin() {
        val context = view.context
        if (textColorResId != 0) view.setTextColor(SkinCompatResources.getColorStateList(context, textColorResId))
        if (hintColorResId != 0) view.setHintTextColor(SkinCompatResources.getColorStateList(context, hintColorResId))
        if (drawableIds.any { it != 0 }) {
            val d = drawableIds.map { if (it != 0) SkinCompatResources.getDrawable(context, it) else null }
            if (relativeDrawables) view.setCompoundDrawablesRelativeWithIntrinsicBounds(d[0], d[1], d[2], d[3])
            else view.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], d[2], d[3])
        }
    }

    private companion object {
        val COLOR_ATTRS = intArrayOf(android.R.attr.textColor, android.R.attr.textColorHint)
    }
}
