// Stand-in for skin-support (not served by any registry): only the members this app calls.
package skin.support

import android.app.Application
import android.content.Context
import android.util.AttributeSet
import android.view.View
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import skin.support.app.SkinLayoutInflater
import skin.support.content.res.SkinCompatResources
import skin.support.widget.SkinCompatSupportable

/**
 * Keeps the view inflaters and skin loaders, loads a skin by name through a loader, remembers the
 * current skin across starts and re-skins the live [SkinCompatSupportable] views after a change.
 */
class SkinCompatManager private constructor() {
    interface SkinLoaderListener {
        fun onStart()
        fun onSuccess()
        fun onFailed(errMsg: String?)
    }

    /** Loads a skin by name; it throws when the skin cannot be loaded. */
    interface SkinLoaderStrategy {
        fun getType(): Int
        /**
         * In this stub a failed load throws and a good one returns nothing, while in skin-support
         * this method returns the loaded skin name and signals failure by returning null.
         */
        fun loadSkinInBackground(context: Context, skinName: String)
    }

    private lateinit var context: Context
    private val inflaters = mutableListOf<SkinLayoutInflater>()
    private val strategies = mutableMapOf<Int, SkinLoaderStrategy>()
    private val skinViews = mutableListOf<WeakReference<SkinCompatSupportable>>()
    private val scope = MainScope()

    private val preferences get() = context.getSharedPreferences("skin_support", Context.MODE_PRIVATE)

    fun addInflater(inflater: SkinLayoutInflater) = apply { inflaters.add(inflater) }

    fun addStrategy(strategy: SkinLoaderStrategy) = apply { strategies[strategy.getType()] = strategy }

    /** The status bar and window background are never re-skinned here. */
    fun setSkinStatusBarColorEnable(enable: Boolean) = this

    /**
     * This flag is ignored in this stub, as is the one passed to setSkinStatusBarColorEnable,
     * while skin-support stores both to switch status-bar and window-background skinning on or
     * off.
     */
    fun setSkinWindowBackgroundEnable(enable: Boolean) = this

    /** Loads the skin saved by the last successful load, if any. */
    fun loadSkin() {
        val name = preferences.getString(KEY_NAME, "") ?: ""
        val strategy = preferences.getInt(KEY_STRATEGY, SKIN_LOADER_STRATEGY_NONE)
        if (name.isNotEmpty() && strategy != SKIN_LOADER_STRATEGY_NONE) loadSkin(name, null, strategy)
    }

    /** Loads [skinName] off the main thread; [listener] is called on the main thread. */
    fun loadSkin(skinName: String, listener: SkinLoaderListener?, strategy: Int) {
        scope.launch {
            listener?.onStart()
            val error = withContext(Dispatchers.IO) {
                runCatching {
                    if (strategy == SKIN_LOADER_STRATEGY_NONE) SkinCompatResources.reset()
                    else checkNotNull(strategies[strategy]) { "No skin loader of type $strategy" }
                        .loadSkinInBackground(context, skinName)
                }.exceptionOrNull()
            }
            if (error != null) {
                listener?.onFailed(error.message)
                return@launch
            }
            preferences.edit().putString(KEY_NAME, skinName).putInt(KEY_STRATEGY, strategy).apply()
            notifySkinChanged()
            listener?.onSuccess()
        }
    }

    fun restoreDefaultTheme() = loadSkin("", null, SKIN_LOADER_STRATEGY_NONE)

    /** The first view an added inflater makes for [name], or null. */
    fun createView(context: Context, name: String, attrs: AttributeSet): View? =
        inflaters.firstNotNullOfOrNull { it.createView(context, name, attrs) }

    /** [view] is re-skinned on each skin change while it lives. */
    fun addSkinView(view: SkinCompatSupportable) {
        skinViews.removeAll { it.get() == null }
        skinViews.add(WeakReference(view))
    }

    private fun notifySkinChanged() = skinViews.mapNotNull { it.get() }.forEach { it.applySkin() }

    companion object {
        const val SKIN_LOADER_STRATEGY_NONE = -1
        private const val KEY_NAME = "skin-name"
        private const val KEY_STRATEGY = "skin-strategy"
        private val instance = SkinCompatManager()

        @JvmStatic
        fun getInstance() = instance

        /** Set-up for apps that hook each activity through SkinAppCompatDelegateImpl themselves. */
        @JvmStatic
        fun withoutActivity(application: Application): SkinCompatManager {
            instance.context = application.applicationContext
            SkinCompatResources.init(instance.context)
            return instance
        }
    }
}
