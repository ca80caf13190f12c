package com.dralanix.uniwebview

import android.util.Log

/** Log levels of the plugin's log. */
enum class AnalyticsCall(val priority: Int) {
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    CRITICAL(Log.ERROR),
}
