/*
 * Opens a checkout URL outside the app by reading the URL and purchase id from the launch bundle
 * and starting a view intent from the hosting checkout activity. If the URL key is absent, it
 * reports a failure through helper() and returns without starting anything. Otherwise it logs an
 * opened event and a debug message, then starts the intent. isAvailable returns true on every
 * device.
 */
package app.checkout.plugin

import app.plugins.ISolviVoPlugin
import app.diagnostics.AnalyticHandler
import app.plugin.PluginLifecycleObserver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import com.solvivo.paymentlinks.CheckoutActivity
import app.checkout.events.CheckoutOpenFailedLog
import app.checkout.events.EventCheckoutOpened
import app.checkout.events.SdkError

class ExternalBrowserPlugin : ISolviVoPlugin() {

    @JvmField
    var enabled: Boolean = false

    override fun isAvailable(context: Context): Boolean = true

    override val pluginType: String
        get() = "plugin_checkout_external"

    override fun getTag(): String = "ExternalBrowserPlugin"

    override fun launch(
        parent: CheckoutActivity,
        params: Bundle
    ) {
        val url = params.getString("plugin_param_url")
        val purchaseId = params.getString("plugin_param_purchase_id")

        // Only the URL is checked here. A missing purchase id is passed along as null in both the
        // failure event and the opened event.
        if (url == null) {
            helper().reportFailure(
                CheckoutOpenFailedLog(SdkError.MISSING_URL.formatMessage()),
                EventCheckoutOpened(purchaseId),
                SdkError.MISSING_URL
            )
            return
        }

        // The opened event is logged before the intent starts, so it is recorded as soon as a URL
        // is present, whether or not an activity then handles the view intent.
        AnalyticHandler.logEvent(EventCheckoutOpened(purchaseId), null)

        log(
            tag = "ExternalBrowserPlugin.openExternalBrowser",
            message = "Attempting to open: $url"
        )

        val intent = Intent(Intent.ACTION_VIEW)
            .setData(Uri.parse(url))
        parent.startActivity(intent)
    }

    override fun createLifecycleObserver(): DefaultLifecycleObserver {
        return PluginLifecycleObserver(this, 1)
    }
}
