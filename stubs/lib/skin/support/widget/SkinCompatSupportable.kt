// Stand-in for skin-support (not served by any registry): only the members this app calls.
package skin.support.widget

/** A view that re-reads its skinnable resources on [applySkin]. */
interface SkinCompatSupportable {
    fun applySkin()
}
