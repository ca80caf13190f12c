package ignite.util

import android.os.Handler
import android.os.Looper

/**
 * Runs reply callbacks on the main thread, as the service's binder threads must not call the
 * host app's callbacks directly.
 */
object MainThread {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun post(block: () -> Unit) {
        handler.post { block() }
    }
}
