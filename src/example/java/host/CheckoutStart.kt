package host

import android.app.Activity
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
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.checkout.PaymentsBackend
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The game's calls to the payment-links checkout against the local payments backend stand-in
 * (which accepts the key checkout.serverKey): BridgeAPI.init(checkout.key, checkout.env,
 * checkout.customer), registerPlugin, getPricePoints, setBrowserMode(checkout.mode) and
 * openCheckout(checkout.purchase); the host then plays the browser (loads the checkout page, which
 * sends it back to the app's deep link) and the user closing the checkout. Each ICheckoutPurchase
 * callback is printed.
 */
object CheckoutStart {
    fun run(game: Activity) {
        val backend = PaymentsBackend(Host.prop("checkout.serverKey") ?: "pk_example").start()
        PaymentLinksApi.bootUrl = backend.bootUrl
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
        fun await() = done.poll(15, TimeUnit.SECONDS)
        try {
            val bridge = BridgeAPI()
            bridge.init(game, ConfigModel(Host.prop("checkout.key") ?: "pk_example", Host.prop("checkout.env") ?: "sandbox"),
                Host.prop("checkout.customer") ?: "player-1", callback)
            if (await() != "onInitialized") return
            Host.print("checkout", "registerPlugin", bridge.registerPlugin(ExternalBrowserPlugin()))
            Host.print("checkout", "checkCapabilities", bridge.checkCapabilities())
            bridge.getPricePoints()
            await()
            Host.prop("checkout.mode")?.let { Host.print("checkout", "setBrowserMode($it)", bridge.setBrowserMode(it)) }

            val purchaseId = Host.prop("checkout.purchase") ?: "purchase-1"
            bridge.openCheckout(purchaseId, backend.checkoutUrl("session-$purchaseId"))
            val started = shadowOf(game).nextStartedActivity
            if (started?.component?.className != CheckoutActivity::class.java.name) {
                await()
                return
            }
            val screen = Robolectric.buildActivity(CheckoutActivity::class.java, started).setup()
            val page = shadowOf(screen.get()).nextStartedActivity
            Host.print("checkout", "browser opens", page?.dataString)
            if (page != null) {
                // The browser's part, on the stand-in's plain-http port: the page sends it back.
                val connection = URL(page.dataString!!.replace("https://", "http://")).openConnection() as HttpURLConnection
                connection.instanceFollowRedirects = false
                val deepLink = connection.getHeaderField("Location")
                Host.print("checkout", "browser returns to", deepLink)
                screen.pause().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))).resume()
            }
            screen.destroy()
            await()
        } finally {
            PaymentLinksApi.bootUrl = null
            backend.stop()
        }
    }
}
