/*
 * Registers as the skin loader strategy numbered Int.MAX_VALUE and resolves each skin name to a
 * file path through getAppThemeExternalDownloadPath.
 */
package com.lorvitix.us.skin

import android.content.Context
import com.lorvitix.us.utils.getAppThemeExternalDownloadPath
import skin.support.load.SkinSDCardLoader

class CustomSkinSDCardLoader : SkinSDCardLoader() {
    companion object {
        const val SKIN_LOADER_STRATEGY_SDCARD = Int.MAX_VALUE
    }

    override fun getType(): Int = SKIN_LOADER_STRATEGY_SDCARD

    override fun getSkinPath(context: Context?, skinName: String): String = getAppThemeExternalDownloadPath(skinName)
}
