package io.sentry.config

import android.os.Handler
import android.os.Looper

/**
 * Runs reply callbacks on the main thread, as the service's binder threads must not call the
 * host app's callbacks directly.
 */
object MainThread {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /** Posts [block] to the main thread. */
    @JvmStatic
    fun post(block: () -> Any?) {
        handler.post { block() }
    }
}
