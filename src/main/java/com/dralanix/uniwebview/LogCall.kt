/*
 * Writes the plugin's messages to Android's log under the tag UniWebView, at the level's priority.
 */
package com.dralanix.uniwebview

import android.util.Log

/** The plugin's log. */
object LogCall {
    fun log(level: AnalyticsCall, message: String) {
        Log.println(level.priority, "UniWebView", message)
    }
}
