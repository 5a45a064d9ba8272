// Stand-in for skin-support constraint-layout (not served by any registry): only the members this app calls.
package skin.support.constraint.app

import android.content.Context
import android.util.AttributeSet
import android.view.View
import skin.support.app.SkinLayoutInflater

/** ConstraintLayout: left to AppCompat, so it keeps the colours it was inflated with. */
class SkinConstraintViewInflater : SkinLayoutInflater {
    /**
     * Always null here, while skin-support returns its skinnable ConstraintLayout.
     */
    override fun createView(context: Context, name: String?, attrs: AttributeSet): View? = null
}
