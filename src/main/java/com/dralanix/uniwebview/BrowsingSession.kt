package com.dralanix.uniwebview

import android.app.Activity
import android.net.Uri

class BrowsingSession (
    val activity: Activity,
    val name: String,
    val url: String,
    val messageSender: MessageSender) {
    var customTabsClient: t.h_2? = null
    var customTabsSession: t.p_2? = null
    var toolbarColor: Int? = null
    var sessionStarted: Boolean = false

    init {
        LogCall.log(AnalyticsCall.DEBUG, "Adding safe browsing to manager: $name")
        // Registered before binding, so the session is findable by name even if binding fails; a
        // reused name replaces the earlier entry.
        BrowsingManager.sessions[name] = this

        val info = CustomTabsResolver.findCustomTabsServiceInfo(activity)
        // When no service is found, nothing is opened here.
        if (info != null && !t.h_2.a(
                activity, info.serviceInfo.packageName, BrowsingServiceConnection(this))) {
            LogCall.log(AnalyticsCall.CRITICAL,"Custom Tabs didn't bind to a tab service. Something goes wrong. Trying to show the browser without a session.")

            // toolbarColor is still null during init, so this fallback always uses the default
            // color.
            t.l_2().apply {
                toolbarColor?.let {
                    b.b = it.toInt() or 0xFF000000.toInt()
                }
            }.a()
            .b(activity, Uri.parse(url))
        }
    }
}
