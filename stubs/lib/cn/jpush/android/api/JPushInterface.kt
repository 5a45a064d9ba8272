// Stand-in for JPush (not served by any registry): a push service; plain stand-in that lets the code run.
package cn.jpush.android.api

import android.content.Context
import android.util.Log

/** No push server is reached; init only records that push was started. */
object JPushInterface {
    private var debug = false

    @Volatile
    var isInitialized = false
        private set

    @JvmStatic
    fun setDebugMode(debug: Boolean) {
        this.debug = debug
    }

    @JvmStatic
    fun init(context: Context) {
        isInitialized = true
        if (debug) Log.d("JPush", "init ${context.packageName}")
    }
}
