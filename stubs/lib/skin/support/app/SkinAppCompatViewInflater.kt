// Stand-in for skin-support (not served by any registry): only the members this app calls.
package skin.support.app

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** Basic widgets: left to AppCompat, so they keep the colours they were inflated with. */
class SkinAppCompatViewInflater : SkinLayoutInflater {
    /**
     * Always null here, while skin-support returns its own skinnable widget versions.
     */
    override fun createView(context: Context, name: String?, attrs: AttributeSet): View? = null
}
