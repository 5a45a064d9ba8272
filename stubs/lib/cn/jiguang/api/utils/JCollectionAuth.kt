// Stand-in for JCore (not served by any registry): a push service; plain stand-in that lets the code run.
package cn.jiguang.api.utils

import android.content.Context

/** Whether the user allowed data collection. */
object JCollectionAuth {
    @Volatile
    var isAuth = false
        private set

    @JvmStatic
    fun setAuth(context: Context, auth: Boolean) {
        isAuth = auth
    }
}
