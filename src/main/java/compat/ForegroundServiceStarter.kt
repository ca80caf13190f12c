package compat

import android.content.Context
import android.content.Intent
import androidx.annotation.RequiresApi

/** Starts a foreground service (API 26 and later). */
internal object ForegroundServiceStarter {
    @RequiresApi(26)
    fun start(context: Context, intent: Intent) {
        context.startForegroundService(intent)
    }
}
