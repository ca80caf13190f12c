package com.dralanix.uniwebview

import android.app.Activity
import android.net.Uri

/**
 * An auth session the game made: opens [url] and waits for the page to come back on the
 * [title] scheme; the game object [name] gets the URL it came back with, or an error.
 * Made, it registers itself under its name.
 */
class JsonResponseCallback(
    val context: Activity,
    val name: String,
    val url: String,
    val title: String,
    val messageSender: MessageSender) {
    var handlerId: String? = null
    /** Private mode: the page is opened so that it leaves no history behind. */
    var flag: Boolean = false

    init {
        AuthenticationRegistry.handlers[name] = this
    }

    /** The page came back with [result], or (null) the user left it. */
    fun finish(result: Uri?) {
        PendingHandlers.handlers.remove(handlerId)
        if (result != null && result.scheme == title) {
            messageSender.send(name, JsEventType.AuthFinished, result.toString())
        } else {
            messageSender.sendEventWithError(name, JsEventType.AuthErrorReceived,
                WebErrorFactory.create(url, -1, "The authentication was canceled."))
        }
    }
}
