// Stand-in for skin-support design (not served by any registry): only the members this app calls.
package skin.support.design.app

import android.content.Context
import android.util.AttributeSet
import android.view.View
import skin.support.app.SkinLayoutInflater

/** Material widgets: left to AppCompat, so they keep the colours they were inflated with. */
class SkinMaterialViewInflater : SkinLayoutInflater {
    /**
     * Always null here, while skin-support returns its skinnable Material widget versions.
     */
    override fun createView(context: Context, name: String?, attrs: AttributeSet): View? = null
}
