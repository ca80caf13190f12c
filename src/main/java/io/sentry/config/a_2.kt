package io.sentry.config

import android.os.Handler
import android.os.Looper

/**
 * Runs reply callbacks on the main thread, as the service's binder threads must not call the
 * host app's callbacks directly.
 */
object a_2 {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /** Posts [block] to the main thread. */
    @JvmStatic
    fun d(block: () -> Any?) {
        handler.post { block() }
    }

    /** Posts [block] to the main thread (the connection steps' post). */
    @JvmStatic
    fun h(block: () -> Any?) = d(block)
}
