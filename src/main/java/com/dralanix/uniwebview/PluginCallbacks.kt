package com.dralanix.uniwebview

/** Runs the engine's commands (on the UI thread) and logs the cookie changes the game made. */
object PluginCallbacks {
    /** The game's command, run where its ExecutorRunnable was posted. */
    @JvmStatic
    fun runCommand(function: () -> Any?) {
        function()
    }

    /** A cookie of [text] (the cookie's URL) is stored. */
    @JvmStatic
    fun logCookieStored(text: String, value: Unit?) = LogCall.log(AnalyticsCall.DEBUG, "Cookie stored for $text")

    /** The other cookie changes (kinds other than 0) end the same way. */
    @JvmStatic
    fun logCookieChanged(text: String, value: Unit?) = logCookieStored(text, value)
}
