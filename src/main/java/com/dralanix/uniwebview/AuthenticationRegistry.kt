package com.dralanix.uniwebview

/** The auth sessions the game made, by name. */
object AuthenticationRegistry {
    val handlers = HashMap<String, JsonResponseCallback>()
}
