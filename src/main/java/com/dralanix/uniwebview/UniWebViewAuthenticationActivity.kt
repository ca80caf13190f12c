package com.dralanix.uniwebview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Opens an auth session's page in a Custom Tab. The page's redirect on the session's scheme comes
 * back here (the game declares the scheme's intent filter for this activity); coming back without
 * it cancels the session.
 */
class UniWebViewAuthenticationActivity : Activity() {
    private var handler: JsonResponseCallback? = null
    private var opened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = PendingHandlers.handlers[intent.getStringExtra("com.uniwebview.UniWebViewProxyActivity.handlerId")]
        if (handler == null) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        val handler = handler ?: return
        if (!opened) {
            opened = true
            val tab = CustomTabsIntent.Builder().build()
            if (handler.flag) {
                tab.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            }
            tab.launchUrl(this, Uri.parse(handler.url))
        } else {
            done(null)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        done(intent.data)
    }

    private fun done(result: Uri?) {
        handler?.finish(result)
        handler = null
        finish()
    }
}
