/*
 * Stores the Custom Tabs client on the session when the service connects and, if the session is
 * marked started, launches its URL through a Custom Tabs session with the optional toolbar colour;
 * on disconnect it clears the client.
 */
package com.dralanix.uniwebview

import android.content.ComponentName
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection

class BrowsingServiceConnection(val browsing: BrowsingSession) : CustomTabsServiceConnection() {
    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        browsing.customTabsClient = client
        if (browsing.sessionStarted) {
            if (client == null) {
                browsing.sessionStarted = true
                return
            }

            // An existing Custom Tabs session is reused, so a reconnect does not create a second
            // one.
            if (browsing.customTabsSession == null) {
                browsing.customTabsSession = client.newSession(BrowsingNavigationCallback(browsing))
            }

            CustomTabsIntent.Builder(browsing.customTabsSession).apply {
                browsing.toolbarColor?.let {
                    // OR with 0xFF000000 forces full alpha, so 0x336699 becomes opaque 0xFF336699.
                    setToolbarColor(it.toInt() or 0xFF000000.toInt())
                }
            }.build()
            .launchUrl(browsing.activity, Uri.parse(browsing.url))
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        browsing.customTabsClient = null
    }
}
