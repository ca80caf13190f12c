/*
 * Opens a checkout URL in an installed browser through the Custom Tabs service. The launch method
 * validates the URL and the browser, then builds a ChromeTabConnection and binds it. The page
 * opens later, in that connection's callback, which writes the session, the connected flag and the
 * launcher back onto this plugin. Failures are reported through helper() before any binding.
 */
package plugin.chrometab

import android.content.Context
import android.net.Uri
import android.os.Bundle

import androidx.lifecycle.DefaultLifecycleObserver

import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.config.ConfigManager

import app.plugin.PluginLifecycleObserver

import app.checkout.events.BrowserMode
import app.checkout.events.CheckoutOpenFailedLog
import app.checkout.events.EventCheckoutOpened
import app.checkout.events.LogCheckoutBrowserCapability

import browser.BrowserResolver
import app.checkout.events.SdkError

import browserhelper.TwaLauncher

import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsSession

import app.plugins.ISolviVoPlugin

/**
 * Plugin that opens checkout URLs in Custom Tabs or TWA.
 */
class ChromeTabPlugin : ISolviVoPlugin() {
    var bound: Boolean = false
    /**
     * Set by the connection on its first TWA launch, so relationship validation happens only once.
     */
    var warmedUp: Boolean = false
    /**
     * Written by the connection: set on connect and cleared on disconnect.
     */
    var session: CustomTabsSession? = null
    /**
     * Each launch replaces this, and disconnect unbinds whatever is stored here.
     */
    var connection: ChromeTabConnection? = null
    var connected: Boolean = false
    var customTabsClient: TwaLauncher? = null

    override val pluginType: String
        get() = "plugin_checkout_chrome_tab"

    override fun getTag(): String = "ChromeTabPlugin"

    override fun isAvailable(context: Context): Boolean {
        // This is the same lookup that launch repeats before binding.
        return BrowserResolver.findPackage(context) != null
    }

    override fun launch(activity: CheckoutActivity, params: Bundle) {
        val urlString = params.getString("plugin_param_url")
        val purchaseId = params.getString("plugin_param_purchase_id")

        // Without a URL nothing is bound, and, unlike the missing-browser case, the activity is
        // not finished.
        if (urlString == null) {
            helper().reportFailure(
                CheckoutOpenFailedLog(SdkError.MISSING_URL.formatMessage()),
                EventCheckoutOpened(purchaseId = purchaseId),
                SdkError.MISSING_URL
            )
            return
        }

        // A null at any config level makes the comparison false, so the Custom Tab path is the
        // default.
        val useTwa = ConfigManager.sdkConfig?.settings?.presentation?.browserMode == BrowserMode.BROWSER_MODE_TWA
        log("ChromeTabPlugin.openCustomTab", "Attempting to open (${if (useTwa) "TWA" else "CCT"}): $urlString")

        val browserPackageName = BrowserResolver.findPackage(activity)
        if (browserPackageName == null) {
            // The activity is finished before the failure is reported.
            activity.finish()
            helper().reportFailure(
                LogCheckoutBrowserCapability(SdkError.BROWSER_UNAVAILABLE.formatMessage()),
                EventCheckoutOpened(purchaseId = purchaseId),
                SdkError.BROWSER_UNAVAILABLE
            )
            return
        }

        val uri = Uri.parse(urlString)
        val originUri = Uri.parse("https://${uri.host}")

        log("ChromeTabPlugin.openCustomTab", "Available Browser: $browserPackageName")

        connection = ChromeTabConnection(
            plugin = this,
            useTwa = useTwa,
            purchaseId = purchaseId,
            originUri = originUri,
            uri = uri,
            activity = activity,
            urlString = urlString
        )
        // The result is only logged, so if binding fails no callback fires and nothing is opened
        // or reported.
        val serviceBound = CustomTabsClient.bindCustomTabsService(
            activity,
            browserPackageName,
            connection!!
        )
        log("ChromeTabPlugin.openCustomTab", "Service bound: $serviceBound")
    }

    override fun createLifecycleObserver(): DefaultLifecycleObserver =
        PluginLifecycleObserver(this, 0)
}
