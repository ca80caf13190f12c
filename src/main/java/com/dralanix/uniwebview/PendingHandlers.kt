package com.dralanix.uniwebview

/** The auth sessions started and not finished yet, by handler id. */
object PendingHandlers {
    val handlers = HashMap<String, JsonResponseCallback>()
}
