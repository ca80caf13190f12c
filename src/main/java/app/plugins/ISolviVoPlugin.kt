package app.plugins

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import app.checkout.events.CheckoutDeeplinkParsedLog
import app.checkout.events.CheckoutDeeplinkReceivedLog
import app.logging.AcLogger
import app.paymentlinks.dto.BootResponseDTO
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.config.ConfigManager
import model.PluginState

/**
 * A way to show the checkout page (Custom Tab, external browser, ...), registered by the host
 * through BridgeAPI.registerPlugin and launched by CheckoutActivity for its browser mode.
 */
abstract class ISolviVoPlugin {
    /** plugin_checkout_chrome_tab, plugin_checkout_external or plugin_checkout_webview. */
    abstract val pluginType: String

    /** Name used in logs. */
    abstract fun getTag(): String

    /** Set by CheckoutController.registerPlugin. */
    var callback: PluginHelper? = null

    /** The lifecycle observer of the current launch, made by createLifecycleObserver. */
    var observer: DefaultLifecycleObserver? = null

    val config: BootResponseDTO? get() = ConfigManager.sdkConfig

    abstract fun isAvailable(context: Context): Boolean

    /** Opens params' plugin_param_url for plugin_param_purchase_id on top of activity. */
    abstract fun launch(activity: CheckoutActivity, params: Bundle)

    abstract fun createLifecycleObserver(): DefaultLifecycleObserver

    fun obtainObserver(): DefaultLifecycleObserver = observer ?: createLifecycleObserver().also { observer = it }

    fun helper(): PluginHelper = callback ?: PluginHelper().also { callback = it }

    fun log(tag: String, message: String) = AcLogger.log(tag = tag, message = message)

    fun logDebug(tag: String, message: String) = AcLogger.log(tag = tag, message = message)

    /**
     * The checkout page's return deep link. The order itself is validated when the checkout
     * activity closes (PluginHelper.detach).
     */
    open fun handleIntent(uri: Uri) {
        AcLogger.log(CheckoutDeeplinkReceivedLog(uri.toString()))
        AcLogger.log(CheckoutDeeplinkParsedLog(PluginState(uri)))
    }
}
