/*
 * Sets the flag on the authentication handler registered under the name; an unknown name is
 * ignored.
 */
package com.dralanix.uniwebview

class HandlerFlagSetter(val name: String, val value: Boolean)
    : (() -> Unit) {
    override operator fun invoke() {
        val handler = AuthenticationRegistry.handlers[name]
        if (handler != null) {
            handler.flag = value
        }
    }
}
