package com.solvivo.paymentlinks

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.checkout.CheckoutController
import app.checkout.events.SdkError
import app.checkout.plugin.ExternalBrowserPlugin
import app.paymentlinks.dto.PricePointsDTO
import app.paymentlinks.net.PaymentLinksApi
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase
import com.solvivo.paymentlinks.models.ConfigModel
import com.solvivo.paymentlinks.models.OrderResponseModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import plugin.chrometab.ChromeTabPlugin
import stubs.checkout.PaymentsBackend
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BridgeAPITest {
    /** What the SDK reported to the host, in order. */
    private class Host : ICheckoutPurchase {
        val calls = LinkedBlockingQueue<Pair<String, Any?>>()
        override fun onInitialized() { calls += "initialized" to null }
        override fun onInitializeFailed(error: SdkError) { calls += "initializeFailed" to error }
        override fun onPricePointsSuccess(pricePoints: PricePointsDTO) { calls += "pricePoints" to pricePoints }
        override fun onPricePointsFail(error: SdkError) { calls += "pricePointsFailed" to error }
        override fun onPurchaseSuccess(order: OrderResponseModel) { calls += "purchased" to order }
        override fun onPurchaseFailed(error: SdkError, order: OrderResponseModel?) { calls += "purchaseFailed" to error }
        fun next(): Pair<String, Any?> = calls.poll(10, TimeUnit.SECONDS) ?: ("nothing" to null)
    }

    private lateinit var backend: PaymentsBackend
    private val host = Host()
    private val bridge = BridgeAPI()
    private lateinit var game: Activity

    @Before
    fun setUp() {
        backend = PaymentsBackend("pk_test").start()
        PaymentLinksApi.bootUrl = backend.bootUrl
        CheckoutController.instance = null
        ConfigManager.sdkConfig = null
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        backend.stop()
        PaymentLinksApi.bootUrl = null
    }

    private fun init(key: String = "pk_test") = bridge.init(game, ConfigModel(key, "sandbox"), "player-1", host)

    @Test
    fun initBootsAgainstTheBackend() {
        init()
        assertEquals("initialized", host.next().first)
        assertEquals(backend.url + "/events", ConfigManager.sdkConfig!!.paths.eventsUrl)
        assertEquals("1.6.0", bridge.getSdkVersion())
    }

    @Test
    fun initFailsOnAnUnknownKeyAndWithoutNetwork() {
        init("pk_other")
        assertEquals("initializeFailed" to SdkError.HTTP, host.next())
        PaymentLinksApi.bootUrl = "http://127.0.0.1:1/mobile/v4/boot"
        init()
        assertEquals("initializeFailed" to SdkError.NETWORK, host.next())
    }

    @Test
    fun pricePointsAreTheBackendsInLocalCurrency() {
        init()
        host.next()
        bridge.getPricePoints()
        val (call, value) = host.next()
        assertEquals("pricePoints", call)
        val points = value as PricePointsDTO
        assertEquals(listOf("0.91 EUR", "4.59 EUR", "9.19 EUR"), points.pricingPoints.map { it.formattedPrice })
        assertEquals("EUR", points.pricingPointData.currencyCode)
    }

    @Test
    fun registerPluginListsTypesAndEnablesCheckout() {
        assertNull(bridge.registerPlugin(ExternalBrowserPlugin()))
        init()
        host.next()
        assertEquals(false, bridge.checkCapabilities())
        bridge.openCheckout("p1", backend.checkoutUrl("tok"))
        assertEquals("purchaseFailed" to SdkError.CAPABILITY, host.next())
        assertEquals(listOf("plugin_checkout_external"), bridge.registerPlugin(ExternalBrowserPlugin()))
        assertEquals(true, bridge.checkCapabilities())
    }

    @Test
    fun browserModeChangesOnlyToARegisteredPlugin() {
        init()
        host.next()
        assertEquals("external", bridge.setBrowserMode("cct"))
        bridge.registerPlugin(ChromeTabPlugin())
        assertEquals("cct", bridge.setBrowserMode("cct"))
        assertEquals("cct", bridge.setBrowserMode("no-such-mode"))
    }

    /** Opens the checkout, follows the page back to the app and closes the checkout screen. */
    private fun checkout(purchaseId: String): String {
        init()
        host.next()
        bridge.registerPlugin(ExternalBrowserPlugin())
        bridge.openCheckout(purchaseId, backend.checkoutUrl("tok-$purchaseId"))
        val screen = Robolectric.buildActivity(CheckoutActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        val page = shadowOf(screen.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // The browser's part: load the page, which sends it back to the app's deep link.
        val connection = URL(page.dataString!!.replace("https://", "http://")).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        val deepLink = connection.getHeaderField("Location")
        assertTrue(deepLink, deepLink.startsWith("acnative-surveys://action?"))
        screen.pause().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))).resume()
        assertTrue(screen.get().isFinishing)
        screen.destroy()
        return "tok-$purchaseId"
    }

    @Test
    fun paidCheckoutReportsThePurchase() {
        backend.orders["p1"] = "paid"
        checkout("p1")
        val (call, order) = host.next()
        assertEquals("purchased", call)
        assertEquals("order-p1", (order as OrderResponseModel).orderId)
        assertEquals("p1", order.purchaseId)
    }

    @Test
    fun unpaidCheckoutClosedByTheUserCancelsTheSession() {
        val token = checkout("p2")
        assertEquals("purchaseFailed" to SdkError.SESSION_CANCELED, host.next())
        assertEquals(listOf(token), backend.canceledSessions)
    }
}
