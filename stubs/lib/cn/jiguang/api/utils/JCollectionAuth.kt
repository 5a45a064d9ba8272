// Stand-in for JCore (not served by any registry): a push service; plain stand-in that lets the code run.
package cn.jiguang.api.utils

import android.content.Context

/** The user's consent to data collection; nothing is collected. */
object JCollectionAuth {
    /**
     * Ignores both arguments, unlike JCore, which records the consent.
     */
    @JvmStatic
    fun setAuth(context: Context, auth: Boolean) = Unit
}
