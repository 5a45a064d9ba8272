// Stand-in for JPush (not served by any registry): a push service; plain stand-in that lets the code run.
package cn.jpush.android.api

import android.content.Context
import android.util.Log

/** No push server is reached; init only logs in debug mode. */
object JPushInterface {
    private var debug = false

    @JvmStatic
    fun setDebugMode(debug: Boolean) {
        this.debug = debug
    }

    @JvmStatic
    fun init(context: Context) {
        // Only logs here, whereas JPush's init starts its push service.
        if (debug) Log.d("JPush", "init ${context.packageName}")
    }
}
