package com.google.firebase.crashlytics.internal.common

import android.os.RemoteException
import android.util.Log
import ignite.service.ApplicationContext

/**
 * The client's logger. [debug] writes a debug line; [log] writes at a level (1 error, 2 warning, else
 * info) and, with level 1, also hands the message to the bound service's log.
 */
class IgniteLogger(private val tag: String = "[Ignite Svc Cxn API]") {
    /** The bound service, set while connected. */
    @Volatile
    var service: ApplicationContext? = null

    fun debug(message: String) {
        Log.d(tag, message)
    }

    @Throws(RemoteException::class)
    fun log(message: String, level: Int) {
        when (level) {
            1 -> {
                Log.e(tag, message)
                service?.log(message)
            }
            2 -> Log.w(tag, message)
            else -> Log.i(tag, message)
        }
    }

    /** Logs [prefix] followed by [data]. */
    fun report(prefix: String, data: String?) {
        debug(prefix + data)
    }
}
