// Stand-in for skin-support (not served by any registry): only the members this app calls.
package skin.support.content.res

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * Resource look-up that prefers the loaded skin: a resource of the same type and name in the skin
 * package wins over the app's own.
 */
object SkinCompatResources {
    private var appResources: Resources? = null
    @Volatile private var skinResources: Resources? = null
    @Volatile private var skinPackage: String? = null

    internal fun init(context: Context) {
        appResources = context.resources
    }

    /** Uses [resources] of [packageName] from now on; null values leave the app's resources in use. */
    @JvmStatic
    fun setSkinResources(resources: Resources?, packageName: String?) {
        skinResources = resources
        skinPackage = packageName
    }

    internal fun reset() = setSkinResources(null, null)

    private fun skinId(context: Context, resId: Int): Int {
        val skin = skinResources ?: return 0
        val res = appResources ?: context.resources
        return try {
            skin.getIdentifier(res.getResourceEntryName(resId), res.getResourceTypeName(resId), skinPackage)
        } catch (e: Resources.NotFoundException) {
            0
        }
    }

    @JvmStatic
    fun getColor(context: Context, resId: Int): Int {
        val id = skinId(context, resId)
        return if (id != 0) skinResources!!.getColor(id, null) else ContextCompat.getColor(context, resId)
    }

    @JvmStatic
    fun getColorStateList(context: Context, resId: Int): ColorStateList {
        val id = skinId(context, resId)
        return if (id != 0) skinResources!!.getColorStateList(id, null)
        else checkNotNull(ContextCompat.getColorStateList(context, resId))
    }

    @JvmStatic
    fun getDrawable(context: Context, resId: Int): Drawable {
        val id = skinId(context, resId)
        return if (id != 0) skinResources!!.getDrawable(id, null)
        else checkNotNull(ContextCompat.getDrawable(context, resId))
    }
}
