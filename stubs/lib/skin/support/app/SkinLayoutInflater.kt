// Stand-in for skin-support (not served by any registry): only the members this app calls.
package skin.support.app

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** Makes the view for an XML tag, or returns null to leave it to the next inflater / AppCompat. */
interface SkinLayoutInflater {
    fun createView(context: Context, name: String?, attrs: AttributeSet): View?
}
