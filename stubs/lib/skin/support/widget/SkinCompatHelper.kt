// Stand-in for skin-support (not served by any registry): only the members this app calls.
package skin.support.widget

/** Base of the per-view helpers that keep resource ids to re-apply after a skin change. */
abstract class SkinCompatHelper {
    abstract fun applySkin()

    companion object {
        /** 0 for no id and for framework (android:) ids, which no skin replaces. */
        @JvmStatic
        fun checkResourceId(resId: Int): Int = if (resId == 0 || resId ushr 24 == 0x01) 0 else resId
    }
}
