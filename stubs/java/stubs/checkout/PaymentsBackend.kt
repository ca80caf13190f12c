// Stand-in for the payments backend (a billing service that can't be had here): a small local HTTP
// server on 127.0.0.1 serving boot, price points, analytics events, remote logs, cancel, order
// status and a checkout page that returns to the app's deep link. Every order answers "unpaid"
// unless code among the tests puts another state into [orders].
package stubs.checkout

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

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

    /** Order state by purchase id; an order not in here is "unpaid". */
    val orders = ConcurrentHashMap<String, String>()
    val canceledSessions = CopyOnWriteArrayList<String>()
    val events = CopyOnWriteArrayList<String>()
    val logs = CopyOnWriteArrayList<String>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"
    val bootUrl: String get() = "$url/mobile/v4/boot"

    /** A checkout page URL for this session, in the form a game server hands its client. */
    fun checkoutUrl(sessionToken: String) = "https://127.0.0.1:${server.address.port}/checkout/$sessionToken#pay"

    fun start(): PaymentsBackend {
        server.createContext("/") { ex ->
            try {
                route(ex)
            } catch (e: Exception) {
                reply(ex, 500, """{"message":"${e.message}"}""")
            }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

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
                val session = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ").orEmpty()
                canceledSessions += session
                reply(ex, 200, """{"isOrderCancelled":${session.isNotEmpty()},"message":"Session $session canceled"}""")
            }
            path == "/orders/status" -> {
                val request = Json.parseToJsonElement(body) as JsonObject
                val purchaseId = request["purchaseId"]!!.jsonPrimitive.content
                reply(ex, 200, buildJsonObject {
                    put("state", orders[purchaseId] ?: "unpaid")
                    put("date", System.currentTimeMillis().toString())
                    put("sessionId", ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer "))
                    put("bundleName", "Order $purchaseId")
                    put("bundleId", purchaseId)
                    put("bundleSKU", purchaseId)
                    put("products", buildJsonArray { })
                    put("totalSum", 0)
                    put("totalSumCurrency", currency)
                    put("userId", request["player"]?.jsonPrimitive?.content)
                    put("paymentMethodName", "card")
                    put("orderId", "order-$purchaseId")
                }.toString())
            }
            path.startsWith("/checkout/") -> {
                // The page a browser shows; closing it sends the browser back to redirectUrl.
                val back = query(ex)["redirectUrl"]
                if (back == null) reply(ex, 400, "no redirectUrl")
                else {
                    ex.responseHeaders.add("Location", "$back?status=closed&session=${path.removePrefix("/checkout/")}")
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
