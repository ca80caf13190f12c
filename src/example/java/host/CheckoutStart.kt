/*
 * Runs the payment-links purchase flow step by step and waits on a queue between the asynchronous
 * steps. Each ICheckoutPurchase callback prints and then enqueues its name, and await() blocks up
 * to 15 seconds for the next one. The run stops early if init does not report onInitialized, or if
 * openCheckout starts anything other than CheckoutActivity. Otherwise the host builds that
 * activity from the started intent and lets service and Custom Tabs connections arrive. It then
 * follows the browser intent to a deep link, delivers that as a new intent and destroys the
 * screen. The backend and the static bootUrl are reset in finally.
 */
package host

import android.app.Activity
import android.app.Notification
import android.content.Intent
import android.net.Uri
import app.checkout.events.SdkError
import app.checkout.plugin.ExternalBrowserPlugin
import app.paymentlinks.dto.PricePointsDTO
import app.paymentlinks.net.PaymentLinksApi
import com.solvivo.paymentlinks.BridgeAPI
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase
import com.solvivo.paymentlinks.models.ConfigModel
import com.solvivo.paymentlinks.models.OrderResponseModel
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import plugin.chrometab.ChromeTabPlugin
import stubs.checkout.CheckoutBench
import stubs.checkout.PaymentsBackend
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The game's calls to the payment-links checkout against the local payments backend stand-in
 * (which accepts the key checkout.serverKey): BridgeAPI.init(checkout.key, checkout.env,
 * checkout.customer), registerPlugin (external browser and Custom Tab), getPricePoints,
 * setBrowserMode(checkout.mode), setCheckoutServiceMode(checkout.service) and
 * openCheckout(checkout.purchase) on a checkout that the host, as the game's server, creates at the
 * stand-in. The host plays Android (the network comes up, a browser with Custom Tabs, the checkout
 * service's start), the browser (loads the checkout page, which sends it back to the app's deep
 * link) and the user closing the checkout. Each ICheckoutPurchase callback is printed, then what
 * the stand-in received.
 */
object CheckoutStart {
    fun run(game: Activity) {
        val app = game.application
        val backend = PaymentsBackend(Host.prop("checkout.serverKey") ?: "pk_example").start()
        PaymentLinksApi.bootUrl = backend.bootUrl
        // Holds callback names in arrival order, and await() takes them one at a time. A callback
        // that fires twice therefore leaves an extra name that a later await() returns first.
        val done = LinkedBlockingQueue<String>()
        val callback = object : ICheckoutPurchase {
            override fun onInitialized() = report("onInitialized", null)
            override fun onInitializeFailed(error: SdkError) = report("onInitializeFailed", error)
            override fun onPricePointsSuccess(pricePoints: PricePointsDTO) = report("onPricePointsSuccess", pricePoints)
            override fun onPricePointsFail(error: SdkError) = report("onPricePointsFail", error)
            override fun onPurchaseSuccess(order: OrderResponseModel) = report("onPurchaseSuccess", order)
            override fun onPurchaseFailed(error: SdkError, order: OrderResponseModel?) = report("onPurchaseFailed", "$error $order")
            fun report(name: String, value: Any?) { Host.print("checkout", name, value); done += name }
        }
        // poll returns null once 15 seconds pass with nothing queued. Only the init check looks at
        // the value, so a timeout elsewhere just lets the flow go on.
        fun await() = done.poll(15, TimeUnit.SECONDS)
        try {
            val bridge = BridgeAPI()
            val customer = Host.prop("checkout.customer") ?: "player-1"
            bridge.init(game, ConfigModel(Host.prop("checkout.key") ?: "pk_example", Host.prop("checkout.env") ?: "sandbox"),
                customer, callback)
            // Anything other than onInitialized ends the run, including onInitializeFailed or a
            // timeout's null; the finally block still stops the backend.
            if (await() != "onInitialized") return
            CheckoutBench.networkAvailable(app)
            Host.print("checkout", "network", "available")
            CheckoutBench.installBrowser(app)
            Host.print("checkout", "registerPlugin(ExternalBrowserPlugin)", bridge.registerPlugin(ExternalBrowserPlugin()))
            Host.print("checkout", "registerPlugin(ChromeTabPlugin)", bridge.registerPlugin(ChromeTabPlugin()))
            Host.print("checkout", "checkCapabilities", bridge.checkCapabilities())
            bridge.getPricePoints()
            // Waits for either price-points callback without checking which one arrived, so the
            // flow continues after a failure or a timeout as well.
            await()
            Host.prop("checkout.mode")?.let { Host.print("checkout", "setBrowserMode($it)", bridge.setBrowserMode(it)) }
            // Only the exact string "true" enables service mode. The prepared value is reused
            // below as the service controller, and null skips every service step.
            val service = if (Host.prop("checkout.service") == "true") CheckoutBench.prepareCheckoutService(app) else null
            service?.let { Host.print("checkout", "setCheckoutServiceMode(true)", bridge.setCheckoutServiceMode(true)) }

            val purchaseId = Host.prop("checkout.purchase") ?: "purchase-1"
            // Creates the checkout at the backend as the game's server would, with the fixed
            // values 459 and "EUR" and one gem-pack item; the returned page is then handed to
            // openCheckout.
            val page = backend.createCheckout(purchaseId, customer, 459, "EUR", listOf(PaymentsBackend.Item("Gem pack", "gems_500", 1)))
            Host.print("checkout", "game server creates checkout", page)
            bridge.openCheckout(purchaseId, page)
            // nextStartedActivity takes the game activity's next started intent. If it is not
            // CheckoutActivity (for example nothing, or a browser opened directly), one await()
            // prints the resulting callback and the run ends.
            val started = shadowOf(game).nextStartedActivity
            if (started?.component?.className != CheckoutActivity::class.java.name) {
                await()
                return
            }
            val screen = Robolectric.buildActivity(CheckoutActivity::class.java, started).setup()
            service?.let { controller ->
                Host.print("checkout", "service started", CheckoutBench.started(app, controller)?.component?.shortClassName)
                val notification = shadowOf(controller.get()).lastForegroundNotification
                Host.print("checkout", "service notification", notification?.extras?.getCharSequence(Notification.EXTRA_TEXT))
            }
            CheckoutBench.idle() // delivers the service connections (checkout service, Custom Tabs)
            service?.let { Host.print("checkout", "service bound", shadowOf(app).boundServiceConnections.size) }
            val browser = shadowOf(screen.get()).nextStartedActivity
            val kind = when {
                // The TWA extra is checked before the session extra because one intent can carry
                // both; the first matching case sets the label.
                browser?.hasExtra("android.support.customtabs.extra.LAUNCH_AS_TRUSTED_WEB_ACTIVITY") == true -> "TWA opens"
                browser?.hasExtra("android.support.customtabs.extra.SESSION") == true -> "Custom Tab opens"
                else -> "browser opens"
            }
            Host.print("checkout", kind, browser?.let { "${it.dataString} (${it.`package` ?: "any browser"})" })
            if (browser != null) {
                // dataString!! throws if the browser intent carries no data. browse turns the
                // checkout URL into the deep link the page ends on.
                val deepLink = CheckoutBench.browse(backend, browser.dataString!!)
                Host.print("checkout", "browser returns to", deepLink)
                // The screen is paused before the deep-link intent and resumed after it, matching
                // how Android delivers a new intent to a single-top activity.
                screen.pause().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))).resume()
            }
            // Destroying the screen stands for the user closing the checkout. With service mode
            // on, any stop request is read next and the service controller is then destroyed.
            screen.destroy()
            service?.let { controller ->
                val stopped = shadowOf(app).nextStoppedService?.also { controller.destroy() }
                Host.print("checkout", "service stopped", stopped?.component?.shortClassName)
            }
            // Waits for the purchase outcome, either onPurchaseSuccess or onPurchaseFailed.
            await()
            Thread.sleep(1000) // the last events and logs are sent in the background
            Host.print("checkout", "stand-in received events", backend.events.map { field(it, "eventName") })
            Host.print("checkout", "stand-in received logs", backend.logs.map { field(it, "message") })
        } finally {
            // bootUrl is static, so it is cleared for the parts that run after this one; this runs
            // even after an early return or an exception.
            PaymentLinksApi.bootUrl = null
            backend.stop()
        }
    }

    /**
     * Returns the named top-level field as JSON text, so a string keeps its quotes:
     * {"eventName":"x"} gives "\"x\"". A missing field gives null, and a line that is not a JSON
     * object throws.
     */
    private fun field(json: String, name: String) = Json.parseToJsonElement(json).jsonObject[name]?.toString()
}
