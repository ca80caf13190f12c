/*
 * Holds the state of one Custom Tabs browsing attempt and registers itself in BrowsingManager
 * under its name as soon as it is built. It then finds a Custom Tabs service and binds to it, and
 * BrowsingServiceConnection later fills in the client and session. When binding is refused, the
 * URL is launched directly without a session.
 */
package com.dralanix.uniwebview

import android.app.Activity
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsSession

class BrowsingSession (
    val activity: Activity,
    val name: String,
    val url: String,
    val messageSender: MessageSender) {
    var customTabsClient: CustomTabsClient? = null
    var customTabsSession: CustomTabsSession? = null
    var toolbarColor: Int? = null
    /**
     * Checked by the connection callback, which launches the URL on connect only when this is
     * true.
     */
    var sessionStarted: Boolean = false

    init {
        LogCall.log(AnalyticsCall.DEBUG, "Adding safe browsing to manager: $name")
        BrowsingManager.sessions[name] = this

        // A null result skips both binding and the direct launch below.
        val info = CustomTabsResolver.findCustomTabsServiceInfo(activity)
        if (info != null && !CustomTabsClient.bindCustomTabsService(
                activity, info.serviceInfo.packageName, BrowsingServiceConnection(this))) {
            LogCall.log(AnalyticsCall.CRITICAL,"Custom Tabs didn't bind to a tab service. Something goes wrong. Trying to show the browser without a session.")

            CustomTabsIntent.Builder().apply {
                toolbarColor?.let {
                    setToolbarColor(it.toInt() or 0xFF000000.toInt())
                }
            }.build()
            .launchUrl(activity, Uri.parse(url))
        }
    }
}
