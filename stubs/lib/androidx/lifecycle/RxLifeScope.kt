// Stand-in for RxLife-Coroutine (not served by any registry): only the members this app calls.
package androidx.lifecycle

import android.util.Log
import java.io.Closeable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Coroutines on Dispatchers.Main, all cancelled when the owner ends. */
class RxLifeScope() : Closeable {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** Cancelled when [lifecycle] reaches DESTROYED. */
    constructor(lifecycle: Lifecycle) : this() {
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) close()
        else lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.lifecycle.removeObserver(this)
                    close()
                }
            }
        })
    }

    fun launch(block: suspend CoroutineScope.() -> Unit): Job = launch(block, null, null, null)

    /**
     * Runs [onStart], then [block]; a failure (not a cancellation) goes to [onError], or is logged
     * when there is none; [onFinally] runs in every case.
     */
    fun launch(
        block: suspend CoroutineScope.() -> Unit,
        onError: ((Throwable) -> Unit)? = null,
        onStart: (() -> Unit)? = null,
        onFinally: (() -> Unit)? = null,
    ): Job = scope.launch {
        try {
            onStart?.invoke()
            block()
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            if (onError != null) onError(e) else Log.e("RxLifeScope", "Uncaught in launch", e)
        } finally {
            onFinally?.invoke()
        }
    }

    override fun close() = scope.cancel()
}

/** Cancelled when the ViewModel is cleared. */
val ViewModel.rxLifeScope: RxLifeScope
    get() = getTag<RxLifeScope>(RX_LIFE_SCOPE_KEY) ?: setTagIfAbsent(RX_LIFE_SCOPE_KEY, RxLifeScope())

/** Cancelled when the owner is destroyed. */
val LifecycleOwner.rxLifeScope: RxLifeScope
    get() = RxLifeScope(lifecycle)

private const val RX_LIFE_SCOPE_KEY = "androidx.lifecycle.RxLifeScope"
