// Stand-in for kongzue DialogV3 (not served by any registry): only the members this app calls.
package com.kongzue.dialog.util

/** Global look of the kongzue dialogs. */
object DialogSettings {
    enum class STYLE { STYLE_MATERIAL, STYLE_IOS }

    /**
     * Nothing here reads it, while in DialogV3 it picks the dialogs' look.
     */
    @JvmField
    var style: STYLE = STYLE.STYLE_MATERIAL
}
