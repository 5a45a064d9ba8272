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

/** Coroutines on Dispatchers.Main, all cancelled when [lifecycle] reaches DESTROYED. */
class RxLifeScope(lifecycle: Lifecycle) : Closeable {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    init {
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

/** Cancelled when the owner is destroyed. */
val LifecycleOwner.rxLifeScope: RxLifeScope
    get() = RxLifeScope(lifecycle)
