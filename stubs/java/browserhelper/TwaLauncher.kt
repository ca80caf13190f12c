// Stand-in for the TWA launcher of Google's browser helper library (served only by Google's own
// Maven repository, not by Maven Central): binds the browser's Custom Tabs service and opens the
// page as a Trusted Web Activity, falling back to a plain Custom Tab.
package browserhelper

import android.content.ComponentName
import android.content.Context
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.trusted.TrustedWebActivityIntentBuilder

class TwaLauncher(var context: Context?) {
    var unbound = false
    var connection: CustomTabsServiceConnection? = null

    fun launch(
        builder: TrustedWebActivityIntentBuilder,
        callback: CustomTabsCallback,
        splashScreenStrategy: Any?,
        completionCallback: Runnable?,
        fallbackStrategy: Int,
    ) {
        val ctx = context ?: return
        val browser = CustomTabsClient.getPackageName(ctx, null)
        if (browser == null) {
            if (fallbackStrategy == CCT_FALLBACK_STRATEGY) CustomTabsIntent.Builder().build().launchUrl(ctx, builder.uri)
            return
        }
        connection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                val session = client.newSession(callback) ?: return
                builder.build(session).launchTrustedWebActivity(ctx)
                completionCallback?.run()
            }

            override fun onServiceDisconnected(name: ComponentName) = Unit
        }
        CustomTabsClient.bindCustomTabsService(ctx, browser, connection!!)
    }

    companion object {
        /** Fall back to a Custom Tab when no browser supports TWAs. */
        const val CCT_FALLBACK_STRATEGY = 1
    }
}
