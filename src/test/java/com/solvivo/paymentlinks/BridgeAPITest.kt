/*
 * Exercises BridgeAPI under Robolectric against a local payments backend that is started for each
 * test. Each test initialises the bridge with a config key, drives price points, plugins, browser
 * mode, checkout or the crash handler, and then checks what the host listener received. Host puts
 * every callback into a blocking queue, so tests read callbacks in arrival order and wait up to
 * ten seconds for each. setUp clears the static CheckoutController instance and ConfigManager
 * config and points PaymentLinksApi at the backend, so no state carries over between tests. The
 * checkout helper chains the screen launch, page browse and deep-link return that the purchase
 * tests share.
 */
package com.solvivo.paymentlinks

import android.app.Activity
import android.app.Notification
import android.content.Intent
import android.net.Uri
import app.checkout.CheckoutController
import app.checkout.events.SdkError
import androidx.browser.customtabs.CustomTabsIntent
import app.checkout.plugin.ExternalBrowserPlugin
import app.paymentlinks.dto.PricePointsDTO
import app.paymentlinks.net.PaymentLinksApi
import app.plugins.ISolviVoPlugin
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase
import com.solvivo.paymentlinks.models.ConfigModel
import com.solvivo.paymentlinks.models.OrderResponseModel
import com.solvivo.paymentlinks.models.Product
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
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
import stubs.checkout.CheckoutBench
import stubs.checkout.PaymentsBackend
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BridgeAPITest {
    /** What the SDK reported to the host, in order. */
    private class Host : ICheckoutPurchase {
        /**
         * Pairs of callback name and payload; a blocking queue lets callbacks made on SDK threads
         * reach the test thread, which waits in next().
         */
        val calls = LinkedBlockingQueue<Pair<String, Any?>>()
        override fun onInitialized() { calls += "initialized" to null }
        override fun onInitializeFailed(error: SdkError) { calls += "initializeFailed" to error }
        override fun onPricePointsSuccess(pricePoints: PricePointsDTO) { calls += "pricePoints" to pricePoints }
        override fun onPricePointsFail(error: SdkError) { calls += "pricePointsFailed" to error }
        override fun onPurchaseSuccess(order: OrderResponseModel) { calls += "purchased" to order }
        /**
         * Volatile because it is written on the callback's thread; it is set before the pair is
         * queued, so once next() returns "purchaseFailed" the field holds that call's order.
         */
        @Volatile var failedOrder: OrderResponseModel? = null
        override fun onPurchaseFailed(error: SdkError, order: OrderResponseModel?) { failedOrder = order; calls += "purchaseFailed" to error }
        /**
         * Waits at most 10 s; on timeout it returns "nothing" to null, so an assertion fails with
         * a readable value instead of the test blocking.
         */
        fun next(): Pair<String, Any?> = calls.poll(10, TimeUnit.SECONDS) ?: ("nothing" to null)
    }

    private lateinit var backend: PaymentsBackend
    private val host = Host()
    private val bridge = BridgeAPI()
    private lateinit var game: Activity

    @Before
    fun setUp() {
        // The backend accepts only this key; initFailsOnAnUnknownKey shows "pk_other" getting
        // SdkError.HTTP.
        backend = PaymentsBackend("pk_test").start()
        PaymentLinksApi.bootUrl = backend.bootUrl
        // These statics outlive a test, while bridge and host are fields and are built anew
        // because JUnit creates a new test instance for each test.
        CheckoutController.instance = null
        ConfigManager.sdkConfig = null
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        backend.stop()
        PaymentLinksApi.bootUrl = null
    }

    /**
     * Every caller drains the init callback with host.next() before the next step, so later next()
     * calls see only later callbacks.
     */
    private fun init(key: String = "pk_test") = bridge.init(game, ConfigModel(key, "sandbox"), "player-1", host)

    @Test
    fun initBootsAgainstTheBackend() {
        init()
        assertEquals("initialized", host.next().first)
        // The boot reply supplies the config paths, so the events URL comes from the backend's own
        // address.
        assertEquals(backend.url + "/events", ConfigManager.sdkConfig!!.paths.eventsUrl)
    }

    @Test
    fun initFailsOnAnUnknownKeyAndWithoutNetwork() {
        init("pk_other")
        assertEquals("initializeFailed" to SdkError.HTTP, host.next())
        // No server answers at this address, so init reports NETWORK instead of the HTTP error an
        // answering server gives.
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
        // Reads the backend's reply directly and compares each point's three fields as strings, so
        // the DTO must carry the backend's values unchanged.
        val reply = Json.parseToJsonElement(URL(backend.url + "/price-points").readText()).jsonObject
        assertEquals(reply["pricingPoints"]!!.jsonArray.map { point -> point.jsonObject.mapValues { it.value.jsonPrimitive.content } },
            points.pricingPoints.map { mapOf("basePriceInUSD" to it.basePriceInUSD, "localizedPrice" to it.localizedPrice, "formattedPrice" to it.formattedPrice) })
        assertEquals(reply["pricingPointData"]!!.jsonObject["currencyCode"]!!.jsonPrimitive.content, points.pricingPointData.currencyCode)
    }

    @Test
    fun registerPluginListsTypesAndEnablesCheckout() {
        // Registering before init returns null and does not count: after init checkCapabilities is
        // still false and openCheckout fails with CAPABILITY until the plugin is registered again.
        assertNull(bridge.registerPlugin(ExternalBrowserPlugin()))
        init()
        host.next()
        assertEquals(false, bridge.checkCapabilities())
        bridge.openCheckout("p1", backend.createCheckout("p1", "player-1", 91, "EUR", listOf(gems)))
        assertEquals("purchaseFailed" to SdkError.CAPABILITY, host.next())
        assertEquals(listOf("plugin_checkout_external"), bridge.registerPlugin(ExternalBrowserPlugin()))
        assertEquals(true, bridge.checkCapabilities())
    }

    @Test
    fun browserModeChangesOnlyToARegisteredPlugin() {
        init()
        host.next()
        // With no Chrome tab plugin registered, the mode stays "external", and that is what
        // setBrowserMode returns.
        assertEquals("external", bridge.setBrowserMode("cct"))
        bridge.registerPlugin(ChromeTabPlugin())
        assertEquals("cct", bridge.setBrowserMode("cct"))
        // An unknown mode leaves the current mode in place and returns it.
        assertEquals("cct", bridge.setBrowserMode("no-such-mode"))
    }

    /**
     * The third value comes back as the string "2" in the order's Product (see
     * customTabCheckoutReportsTheOrderOfTheCheckout).
     */
    private val gems = PaymentsBackend.Item("Gem pack", "gems_500", 2)

    /** Opens the checkout, follows the page back to the app and closes the checkout screen. */
    private fun checkout(purchaseId: String, plugin: ISolviVoPlugin = ExternalBrowserPlugin(), mode: String = "external",
                         customer: String = "player-1", recreated: Boolean = false): Intent {
        // Init runs before registerPlugin because registration before init is not counted.
        init()
        host.next()
        bridge.registerPlugin(plugin)
        assertEquals(mode, bridge.setBrowserMode(mode))
        bridge.openCheckout(purchaseId, backend.createCheckout(purchaseId, customer, 459, "EUR", listOf(gems)))
        // The screen is built from the intent that openCheckout started from the game activity, so
        // it gets that intent's extras.
        val screen = Robolectric.buildActivity(CheckoutActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        // Lets the SDK's background work finish, so the screen has started the page intent read
        // below.
        CheckoutBench.idle()
        val page = shadowOf(screen.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // browse loads the page from the backend and returns the deep link it leads back to.
        val deepLink = CheckoutBench.browse(backend, page.dataString!!)
        assertTrue(deepLink, deepLink.startsWith("acnative-surveys://action?"))
        // Recreating the screen while the page is open checks that the pending checkout survives
        // it.
        if (recreated) screen.recreate()
        // The deep link comes in through onNewIntent between pause and resume, and the screen must
        // finish after handling it.
        screen.pause().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))).resume()
        assertTrue(screen.get().isFinishing)
        screen.destroy()
        // Callers use the page intent for the session id (the URL's last path segment) or the
        // Custom Tabs extras.
        return page
    }

    @Test
    fun paidCheckoutReportsThePurchase() {
        // backend.orders sets an order status per purchase id: "paid" gives purchased, "failed"
        // gives PAYMENT_FAILED, and no entry (p2) gives a canceled session.
        backend.orders["p1"] = "paid"
        checkout("p1")
        val (call, order) = host.next()
        assertEquals("purchased", call)
        // The backend names each order "order-" plus the purchase id.
        assertEquals("order-p1", (order as OrderResponseModel).orderId)
        assertEquals("p1", order.purchaseId)
    }

    @Test
    fun checkoutScreenRecreatedWhileThePageIsOpenStillGetsThePurchase() {
        backend.orders["p8"] = "paid"
        checkout("p8", recreated = true)
        assertEquals("purchased", host.next().first)
    }

    @Test
    fun unpaidCheckoutClosedByTheUserCancelsTheSession() {
        val page = checkout("p2")
        assertEquals("purchaseFailed" to SdkError.SESSION_CANCELED, host.next())
        // Exactly one cancel is sent, and it carries the session id from the page URL.
        assertEquals(listOf(Uri.parse(page.dataString).lastPathSegment), backend.canceledSessions)
    }

    @Test
    fun failedOrderReportsThePaymentFailure() {
        backend.orders["p6"] = "failed"
        checkout("p6")
        assertEquals("purchaseFailed" to SdkError.PAYMENT_FAILED, host.next())
        assertEquals("order-p6", host.failedOrder!!.orderId)
    }

    @Test
    fun orderStatusThatFailsCancelsTheSessionWithoutAnOrder() {
        // The checkout is another player's, so the status call for player-1 gets 404.
        val page = checkout("p7", customer = "player-2")
        assertEquals("purchaseFailed" to SdkError.SESSION_CANCELED, host.next())
        assertEquals("", host.failedOrder!!.orderId)
        assertEquals(listOf(Uri.parse(page.dataString).lastPathSegment), backend.canceledSessions)
    }

    @Test
    fun customTabCheckoutReportsTheOrderOfTheCheckout() {
        // Installs a browser that offers Custom Tabs, so ChromeTabPlugin can open the page in one.
        CheckoutBench.installBrowser(game.application)
        backend.orders["p3"] = "paid"
        val page = checkout("p3", ChromeTabPlugin(), "cct")
        // The session extra shows the page went through Custom Tabs and not the external browser.
        assertTrue(page.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        val (call, order) = host.next()
        assertEquals("purchased", call)
        order as OrderResponseModel
        // Price, currency and customer given to createCheckout come through unchanged in the
        // reported order.
        assertEquals(listOf(459, "EUR", "player-1"), listOf(order.price, order.currency, order.customerId))
        assertEquals(listOf(Product("Gem pack", "gems_500", "2")), order.items)
    }

    @Test
    fun checkoutServiceRunsInTheForegroundWhileTheCheckoutIsOpen() {
        // Prepared before init so the service started by the checkout screen can be inspected.
        val service = CheckoutBench.prepareCheckoutService(game.application)
        init()
        host.next()
        assertEquals(true, bridge.setCheckoutServiceMode(true))
        bridge.registerPlugin(ExternalBrowserPlugin())
        bridge.openCheckout("p4", backend.createCheckout("p4", "player-1", 459, "EUR", listOf(gems)))
        val screen = Robolectric.buildActivity(CheckoutActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        // Building the screen starts CheckoutService, which shows the foreground notification
        // checked below.
        assertEquals(CheckoutService::class.java.name, CheckoutBench.started(game.application, service)?.component?.className)
        val notification = shadowOf(service.get()).lastForegroundNotification
        assertEquals("Payment in Game is in process.", notification.extras.getString(Notification.EXTRA_TEXT))
        CheckoutBench.idle()
        // Once idle, exactly one service connection is bound.
        assertEquals(1, shadowOf(game.application).boundServiceConnections.size)
        // Closing the screen with no deep link stops the service, and because p4 has no order the
        // session is canceled.
        screen.pause().resume().destroy()
        assertEquals(CheckoutService::class.java.name, shadowOf(game.application).nextStoppedService.component!!.className)
        assertEquals("purchaseFailed" to SdkError.SESSION_CANCELED, host.next())
    }

    @Test
    fun analyticsEventsWaitForTheNetwork() {
        init()
        host.next()
        bridge.registerPlugin(ExternalBrowserPlugin())
        // A URL without a fragment is rejected with INVALID_URL, but the checkout-opened event is
        // still queued for sending.
        bridge.openCheckout("p5", "https://127.0.0.1/no-fragment")
        assertEquals("purchaseFailed" to SdkError.INVALID_URL, host.next())
        // Until networkAvailable is signalled nothing may be sent; the pause gives a premature
        // send time to show up.
        Thread.sleep(300)
        assertEquals(emptyList<String>(), backend.events)
        CheckoutBench.networkAvailable(game.application)
        // Polls for up to 5 s for an event body that holds both the event name and the purchase
        // id.
        val opened = { backend.events.any { "\"SDK_CHECKOUT_OPENED\"" in it && "\"p5\"" in it } }
        val deadline = System.currentTimeMillis() + 5000
        while (!opened() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(backend.events.toString(), opened())
    }

    @Test
    fun sdkCrashReachesTheEarlierHandlerWhenTheCrashFileCannotBeWritten() {
        // Saved and restored in finally because the default handler is process-wide.
        val earlier = Thread.getDefaultUncaughtExceptionHandler()
        val reached = mutableListOf<Throwable>()
        // Installed before init, so the SDK's handler set during init has this one as the earlier
        // handler to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> reached += e }
        try {
            init()
            host.next()
            // A directory at the dump file's path makes the crash file impossible to write.
            ConfigManager.crashHandler.dumpFile.mkdirs()
            val crash = IllegalStateException("checkout failed")
            // A stack frame in BridgeAPI makes this count as an SDK crash.
            crash.stackTrace = arrayOf(StackTraceElement("com.solvivo.paymentlinks.BridgeAPI", "openCheckout", null, 1))
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
            // Even though the write failed, the crash reaches the earlier handler exactly once.
            assertEquals(listOf<Throwable>(crash), reached)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(earlier)
        }
    }
}
