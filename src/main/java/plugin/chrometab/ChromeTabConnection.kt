/*
 * Handles the browser's Custom Tabs service callbacks for a single checkout launch. Once
 * connected, it warms the browser, opens a session stored on the shared plugin and launches either
 * a Trusted Web Activity or a plain Custom Tab. On disconnect it unbinds and clears the plugin's
 * session and connected flag.
 */
package plugin.chrometab

import android.content.ComponentName
import android.net.Uri

import com.solvivo.paymentlinks.CheckoutActivity

import app.checkout.events.EventCheckoutOpened
import app.diagnostics.AnalyticHandler

import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsServiceConnection

import androidx.browser.trusted.TrustedWebActivityIntentBuilder

import browserhelper.TwaLauncher

class ChromeTabConnection(
    val plugin: ChromeTabPlugin,
    val useTwa: Boolean,
    val purchaseId: String?,
    val originUri: Uri,
    val uri: Uri,
    val activity: CheckoutActivity,
    val urlString: String
) : CustomTabsServiceConnection() {

    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        plugin.log("ChromeTabPlugin.onCustomTabsServiceConnected", "name- $name, client- $client")
        client.warmup(0)
        // The session is written onto the plugin, so the TWA branch below and the disconnect
        // handler both read it from there.
        plugin.session = client.newSession(null)
        plugin.connected = true

        if (useTwa) {
            AnalyticHandler.logEvent(EventCheckoutOpened(purchaseId = purchaseId), null)

            // Validation runs once per plugin, because nothing here resets warmedUp, including
            // disconnect.
            if (!plugin.warmedUp) {
                plugin.warmedUp = true
                // Both relationships are checked against the https origin that launch builds from
                // the checkout URL's host.
                plugin.session?.validateRelationship(CustomTabsService.RELATION_HANDLE_ALL_URLS, originUri, null)
                plugin.session?.validateRelationship(CustomTabsService.RELATION_USE_AS_ORIGIN, originUri, null)
            }

            val builder = TrustedWebActivityIntentBuilder(uri)
            builder.setScreenOrientation(7)
            val launcher = TwaLauncher(activity)
            // The launcher is kept on the plugin, which outlives this callback.
            plugin.customTabsClient = launcher
            launcher.launch(builder, CustomTabsCallback(), null, null, TwaLauncher.CCT_FALLBACK_STRATEGY)
        } else {
            AnalyticHandler.logEvent(EventCheckoutOpened(purchaseId = purchaseId), null)

            val tabsIntent = CustomTabsIntent.Builder(plugin.session).build()
            // The tab opens urlString parsed again, not the uri field that the TWA branch uses.
            tabsIntent.launchUrl(activity, Uri.parse(urlString))
        }
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
        plugin.log("ChromeTabPlugin.onServiceDisconnected", "name- $componentName")
        // This unbinds whatever connection the plugin currently holds, which is the one the latest
        // launch stored.
        plugin.connection?.let { activity.unbindService(it) }
        plugin.session = null
        plugin.connected = false
    }
}
