// Stand-in for the payments backend (a billing service that can't be had here): a small local HTTP
// server on 127.0.0.1 serving boot, price points, analytics events, remote logs, cancel and order
// status, and the checkout pages of the checkouts it created over HTTPS (the SDK opens only https
// pages; key: src/test/resources/checkout/payments-server.p12, trusted by browserSockets alone).
// Every order answers "unpaid" until its session is canceled ("canceled"), unless code among the
// tests puts another state into [orders].
package stubs.checkout

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

/**
 * [publisherToken] is the only checkout public key the boot accepts; [pricesUsd] are the price
 * points, shown in [currency] at [rate] per USD; [browserMode] is the boot's presentation mode.
 */
class PaymentsBackend(
    private val publisherToken: String,
    private val pricesUsd: List<String> = listOf("0.99", "4.99", "9.99"),
    private val currency: String = "EUR",
    private val rate: Double = 0.92,
    private val browserMode: String = "external",
) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val ssl = SSLContext.getInstance("TLS").apply {
        val password = "stand-in".toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        PaymentsBackend::class.java.getResourceAsStream("/checkout/payments-server.p12").use { keys.load(it, password) }
        val trusted = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
            load(null, null)
            setCertificateEntry("payments", keys.getCertificate("payments"))
        }
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trusted) }
        init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }.keyManagers,
            trust.trustManagers, null)
    }
    private val pages = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { httpsConfigurator = HttpsConfigurator(ssl) }

    /** Sockets for the browser's part: they trust the checkout pages' key. */
    val browserSockets: SSLSocketFactory get() = ssl.socketFactory

    /** One line of a purchase; [amount] is its quantity. */
    class Item(val name: String, val sku: String, val amount: Int)

    /** A checkout as a game server creates it for a purchase; [price] is in the currency's minor units. */
    class Checkout(val purchaseId: String, val customerId: String, val price: Int, val currency: String, val items: List<Item>) {
        val created = System.currentTimeMillis()
    }

    /** The checkouts created, by session token. */
    private val checkouts = ConcurrentHashMap<String, Checkout>()

    /** Order state by purchase id; an order not in here is "unpaid", a canceled session's is "canceled". */
    val orders = ConcurrentHashMap<String, String>()
    val canceledSessions = CopyOnWriteArrayList<String>()
    val events = CopyOnWriteArrayList<String>()
    val logs = CopyOnWriteArrayList<String>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"
    val bootUrl: String get() = "$url/mobile/v4/boot"

    /**
     * Creates the checkout of a purchase, as the game's server asks for one, and returns its page
     * URL, which the game hands to openCheckout: the session token is its last path segment.
     */
    fun createCheckout(purchaseId: String, customerId: String, price: Int, currency: String, items: List<Item>): String {
        val token = "session-${checkouts.size + 1}-$purchaseId"
        checkouts[token] = Checkout(purchaseId, customerId, price, currency, items)
        return "https://127.0.0.1:${pages.address.port}/checkout/$token#pay"
    }

    fun start(): PaymentsBackend {
        for (http in listOf(server, pages)) {
            http.createContext("/") { ex ->
                try {
                    route(ex)
                } catch (e: Exception) {
                    reply(ex, 500, """{"message":"${e.message}"}""")
                }
            }
            http.start()
        }
        return this
    }

    fun stop() {
        server.stop(0)
        pages.stop(0)
    }

    private fun route(ex: HttpExchange) {
        val path = ex.requestURI.path
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val token = ex.requestHeaders.getFirst("x-publisher-token")
        when {
            path == "/mobile/v4/boot" ->
                if (token != publisherToken) reply(ex, 401, """{"message":"Unknown publisher token"}""")
                else if (query(ex)["customerId"].isNullOrEmpty()) reply(ex, 400, """{"message":"customerId missing"}""")
                else reply(ex, 200, boot().toString())
            path == "/price-points" -> reply(ex, 200, pricePoints().toString())
            path == "/events" -> { events += body; reply(ex, 200, "{}") }
            path == "/logs" -> { logs += body; reply(ex, 200, "{}") }
            path == "/checkout/cancel" -> {
                // The session's order is canceled unless it is paid or failed already.
                val session = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ").orEmpty()
                val checkout = checkouts[session]
                if (checkout == null) reply(ex, 404, """{"message":"No checkout session $session"}""")
                else {
                    val state = orders.merge(checkout.purchaseId, "canceled") { old, canceled -> if (old == "unpaid") canceled else old }!!
                    if (state == "canceled") canceledSessions += session
                    reply(ex, 200, """{"isOrderCancelled":${state == "canceled"},"message":"Order ${checkout.purchaseId} $state"}""")
                }
            }
            path == "/orders/status" -> {
                val request = Json.parseToJsonElement(body) as JsonObject
                val purchaseId = request["purchaseId"]!!.jsonPrimitive.content
                val session = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ").orEmpty()
                val player = request["player"]?.jsonPrimitive?.content
                val checkout = checkouts[session]?.takeIf { it.purchaseId == purchaseId && it.customerId == player }
                if (checkout == null) reply(ex, 404, """{"message":"No order $purchaseId of $player in session $session"}""")
                else reply(ex, 200, buildJsonObject {
                    put("state", orders[purchaseId] ?: "unpaid")
                    put("date", checkout.created.toString())
                    put("sessionId", session)
                    put("bundleName", checkout.items.joinToString(" + ") { it.name })
                    put("bundleId", purchaseId)
                    put("bundleSKU", checkout.items.joinToString("+") { it.sku })
                    put("products", buildJsonArray {
                        for (item in checkout.items) add(buildJsonObject {
                            put("name", item.name)
                            put("sku", item.sku)
                            put("amount", item.amount.toString())
                        })
                    })
                    put("totalSum", checkout.price)
                    put("totalSumCurrency", checkout.currency)
                    put("userId", checkout.customerId)
                    put("paymentMethodName", null as String?)
                    put("orderId", "order-$purchaseId")
                }.toString())
            }
            path.startsWith("/checkout/") -> {
                // The page a browser shows; closing it sends the browser back to redirectUrl.
                val session = path.removePrefix("/checkout/")
                val back = query(ex)["redirectUrl"]
                if (!checkouts.containsKey(session)) reply(ex, 404, "no checkout $session")
                else if (back == null) reply(ex, 400, "no redirectUrl")
                else {
                    ex.responseHeaders.add("Location", "$back?status=closed&session=$session")
                    reply(ex, 302, "")
                }
            }
            else -> reply(ex, 404, """{"message":"not found"}""")
        }
    }

    private fun boot() = buildJsonObject {
        put("paths", buildJsonObject {
            put("baseUrl", url)
            put("cancelPath", "/checkout/cancel")
            put("pricePointsPath", "/price-points")
            put("getOrderPath", "/orders/status")
            put("wrapperUrl", "$url/wrapper")
            put("logUrl", "$url/logs")
            put("eventsUrl", "$url/events")
        })
        put("settings", buildJsonObject {
            put("presentation", buildJsonObject { put("browserMode", browserMode) })
            put("network", buildJsonObject {
                put("orderValidation", buildJsonObject { put("timeout", 5000); put("rate", 20); put("retry", 3) })
                put("connection", buildJsonObject { put("requestTimeout", 3000); put("responseTimeout", 3000) })
            })
            put("logs", buildJsonObject { put("severity", "info") })
        })
        put("validations", buildJsonObject { })
    }

    private fun pricePoints() = buildJsonObject {
        put("pricingPoints", buildJsonArray {
            for (usd in pricesUsd) add(buildJsonObject {
                val local = String.format(Locale.US, "%.2f", usd.toDouble() * rate)
                put("basePriceInUSD", usd)
                put("localizedPrice", local)
                put("formattedPrice", "$local $currency")
            })
        })
        put("pricingPointData", buildJsonObject {
            put("currencyCode", currency)
            put("currencySymbol", currency)
            put("fractionalSeparator", ".")
            put("milSeparator", ",")
            put("symbolPosition", "right")
            put("spacing", true)
            put("multiplier", 100)
        })
    }

    private fun query(ex: HttpExchange): Map<String, String> =
        ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun reply(ex: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
