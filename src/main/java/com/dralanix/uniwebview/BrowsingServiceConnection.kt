package com.dralanix.uniwebview

import android.content.ComponentName
import android.net.Uri

class BrowsingServiceConnection(val browsing: BrowsingSession) : t.o_2() {
    override fun onCustomTabsServiceConnected(name: ComponentName, client: t.h_2) {
        // Stored before the check, so the client is kept even when nothing is launched.
        browsing.customTabsClient = client
        if (browsing.sessionStarted) {
            if (client == null) {
                browsing.sessionStarted = true
                return
            }

            // Created once per session and reused on later reconnects.
            if (browsing.customTabsSession == null) {
                browsing.customTabsSession = client.c(BrowsingNavigationCallback(browsing), null)
            }

            t.l_2(browsing.customTabsSession).apply {
                browsing.toolbarColor?.let {
                    // Alpha is forced opaque, so 0x336699 becomes 0xFF336699.
                    b.b =  (it.toInt() or 0xFF000000.toInt())
                }
            }.a()
            .b(browsing.activity, Uri.parse(browsing.url))
        }
    }

    /**
     * Only the client is dropped; the session object is kept.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        browsing.customTabsClient = null
    }
}
