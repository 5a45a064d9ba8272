// Stand-in for skin-support (not served by any registry): only the members this app calls.
package skin.support.widget

import android.util.AttributeSet
import android.view.View
import skin.support.content.res.SkinCompatResources

/** Keeps a view's background resource id and sets it again from the current skin. */
class SkinCompatBackgroundHelper(private val view: View) : SkinCompatHelper() {
    private var backgroundResId = 0

    fun loadFromAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val a = view.context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.background), defStyleAttr, 0)
        backgroundResId = checkResourceId(a.getResourceId(0, 0))
        a.recycle()
    }

    fun onSetBackgroundResource(resId: Int) {
        backgroundResId = checkResourceId(resId)
    }

    override fun applySkin() {
        if (backgroundResId == 0) return
        val padding = intArrayOf(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)
        view.background = SkinCompatResources.getDrawable(view.context, backgroundResId)
        view.setPadding(padding[0], padding[1], padding[2], padding[3])
    }
}
