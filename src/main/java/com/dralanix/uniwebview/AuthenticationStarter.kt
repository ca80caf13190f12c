/*
 * Looks up the handler registered under the name, stores it in PendingHandlers under a new random
 * UUID, and starts UniWebViewAuthenticationActivity with that id as an extra so the activity can
 * find it; unknown names do nothing.
 */
package com.dralanix.uniwebview

import android.content.Intent
import java.util.UUID

class AuthenticationStarter(val name: String)
    : (() -> Unit) {
    override operator fun invoke() {
        val handler = AuthenticationRegistry.handlers[name]
        if (handler != null) {
            val handlerId = UUID.randomUUID().toString()
            PendingHandlers.handlers[handlerId] = handler
            handler.handlerId = handlerId

            val context = handler.context
            context.startActivity(Intent(context, UniWebViewAuthenticationActivity::class.java).apply {
                putExtra("com.uniwebview.UniWebViewProxyActivity.handlerId", handlerId)
            })
        }
    }
}
