package app.checkout.plugin

import pluginbase.PluginInterface
import app.diagnostics.AnalyticHandler
import app.plugin.PluginLifecycleObserver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import com.solvivo.paymentlinks.CheckoutActivity
import helpers.PluginHelper
import app.checkout.events.CheckoutOpenFailedLog
import app.checkout.events.EventCheckoutOpened
import events.SdkErrors

class ExternalBrowserPlugin : PluginInterface() {

    @JvmField
    var enabled: Boolean = false

    override fun isAvailable(context: Context): Boolean = true

    override val pluginKey: String
        get() = "plugin_checkout_external"

    override val pluginName: String
        get() = "ExternalBrowserPlugin"

    override fun openExternalUrl(
        parent: CheckoutActivity,
        params: Bundle
    ) {
        val url = params.getString("plugin_param_url")
        val purchaseId = params.getString("plugin_param_purchase_id")

        // Without a URL, the failure is reported and nothing opens. purchaseId may be null here
        // too.
        if (url == null) {
            // resolve the helper before reporting the failure
            pluginHelper()
            PluginHelper.reportFailure(
                CheckoutOpenFailedLog(SdkErrors.missingUrl.formatMessage()),
                EventCheckoutOpened(purchaseId),
                SdkErrors.missingUrl
            )
            return
        }

        // This is logged before startActivity, so it is recorded even when startActivity throws
        // because nothing can handle the intent.
        AnalyticHandler.logEvent(EventCheckoutOpened(purchaseId), null)

        log(
            functionName = "ExternalBrowserPlugin.openExternalBrowser",
            message = "Attempting to open: $url"
        )

        // ACTION_VIEW lets the system choose the app that handles the URL.
        val intent = Intent(Intent.ACTION_VIEW)
            .setData(Uri.parse(url))
        parent.startActivity(intent)
    }

    override fun createLifecycleObserver(): DefaultLifecycleObserver {
        return PluginLifecycleObserver(this, 1)
    }
}
