/*
 * Logs every Custom Tabs navigation event for one browsing session, and on event 6 removes the
 * session from BrowsingManager and sends SafeBrowsingFinished with an empty payload.
 */
package com.dralanix.uniwebview

import android.os.Bundle
import androidx.browser.customtabs.CustomTabsCallback

class BrowsingNavigationCallback(val browsing: BrowsingSession) : CustomTabsCallback() {

    override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
        LogCall.log(AnalyticsCall.INFO,"onNavigationEvent: $navigationEvent")
        // Navigation event 6 ends the safe browsing session.
        if (navigationEvent == 6) {
            val name = browsing.name
            LogCall.log(AnalyticsCall.DEBUG,"Removing safe browsing from manager: $name")
            // Removal comes first, so the session is already gone from the manager when the finish
            // message is sent.
            BrowsingManager.sessions.remove(name)
            browsing.messageSender.send(browsing.name, JsEventType.SafeBrowsingFinished, "")
        }
    }
}
