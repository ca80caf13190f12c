/*
 * Cancels a subscription. Kind 0 removes a pending runnable from a handler. Any other kind removes
 * an observer from the shared registry, keyed by a string.
 */
package app.util2

import observers.LocalObserver
import filewatch.ObserverRegistry
import app.payments.async.Disposable
import app.payments.async.DisposeRunnable

class WatcherDisposable(
    private val kind: Int,
    private val key: Any,
    private val observer: Any,
) : Disposable {
    override fun dispose() {
        when (kind) {
            0 -> {
                (key as HandlerHolder).handler.removeCallbacks(observer as DisposeRunnable)
            }

            else -> synchronized(ObserverRegistry.lock) {
                val key = key as String
                val observer = observer as LocalObserver<Any?>
                val watchers = ObserverRegistry.watchers
                val registry = watchers[key]

                if (registry != null) {
                    registry.observers.remove(observer)

                    // Stop watching once the last observer is gone
                    if (registry.observers.isEmpty()) {
                        watchers.remove(key)
                        registry.stopWatching()
                    }
                }
            }
        }
    }
}
