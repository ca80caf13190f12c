package app.paymentlinks.net

import app.analytics.serialization.AnalyticEventRequestDTO
import app.analytics.serialization.BootRequestDTO
import app.analytics.serialization.ConfirmOrderRequestDTO
import app.analytics.serialization.LogEventRequestDTO
import app.http.HttpRequestExecutor
import app.paymentlinks.dto.OrderResponseDTO
import app.paymentlinks.dto.OrderValidationDTO
import app.payments.async.PaymentLinksInvoker
import app.retry.CachePolicy
import app.retry.RetryParams
import com.solvivo.paymentlinks.config.ConfigManager
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.Json
import net.jalvovia.HttpRequest
import net.jalvovia.PaymentResponse
import net.jalvovia.RetryConfig
import net.jalvovia.requestFlow

/** Receiver type of the PaymentLinksInvoker calls bound to PaymentLinksApi. */
interface PaymentLinksApiRef

/**
 * The payments backend: boot, price points, order status, cancel, analytics events and logs,
 * each a requestFlow. Paths come from the boot response (ConfigManager.sdkConfig).
 */
object PaymentLinksApi : PaymentLinksApiRef {
    /**
     * Boot URL used instead of the environment's host when set (a local stand-in of the backend);
     * null keeps the code's hosts.
     */
    @JvmStatic
    var bootUrl: String? = null

    val json: Lazy<Json> = lazy { Json { ignoreUnknownKeys = true; explicitNulls = false; encodeDefaults = true } }
    val jsonCodec: Lazy<Json> get() = json
    val executor: Lazy<HttpRequestExecutor> = lazy(ClientConfigProvider())

    /** Order-status polling settings of the boot config, or their defaults before boot. */
    fun validation(): OrderValidationDTO = ConfigManager.sdkConfig?.settings?.network?.orderValidation ?: OrderValidationDTO()

    fun retryConfig(v: OrderValidationDTO) = RetryConfig(
        maxAttempts = v.retry,
        delayBetweenMs = v.rate.toLong(),
        timeoutMs = v.timeout.toLong(),
        retryOnServerError = true,
        observeNetwork = true,
    )

    fun headers(): Map<String, String> = mapOf(
        "Content-Type" to "application/json",
        "x-publisher-token" to (ConfigManager.configModel?.checkoutPublicKey ?: ""),
    )

    fun cancelUrl(path: String): String = ConfigManager.sdkConfig!!.paths.baseUrl + path

    @Suppress("UNCHECKED_CAST")
    fun getBoot(request: BootRequestDTO): Flow<Any> = PaymentLinksInvoker(11).invoke(request) as Flow<Any>

    @Suppress("UNCHECKED_CAST")
    fun postAnalyticsEvent(request: AnalyticEventRequestDTO): Flow<Any> = PaymentLinksInvoker(10).invoke(request) as Flow<Any>

    @Suppress("UNCHECKED_CAST")
    fun cancelSession(sessionToken: String): Flow<Any> = PaymentLinksInvoker(12).invoke(sessionToken) as Flow<Any>

    @Suppress("UNCHECKED_CAST")
    fun postLogEvent(request: LogEventRequestDTO): Flow<Any> = PaymentLinksInvoker(13).invoke(request) as Flow<Any>

    fun getPricePoints(): Flow<Any> =
        requestFlow(HttpRequest("GET", cancelUrl(ConfigManager.sdkConfig!!.paths.pricePointsPath), headers())) {
            PricePointsCall()(it)
        }

    /** Polls while the order is neither paid nor failed, up to the validation's retry count. */
    fun getOrderStatus(order: ConfirmOrderRequestDTO, sessionToken: String): Flow<Any> {
        val body = json.value.encodeToString(ConfirmOrderRequestDTO.serializer(), order)
        val headers = headers() + mapOf("Authorization" to "Bearer $sessionToken")
        val request = HttpRequest("POST", cancelUrl(ConfigManager.sdkConfig!!.paths.getOrderPath), headers, body)
        val pending = RetryParams { (it as? OrderResponseDTO)?.state !in setOf("paid", "failed") }
        return requestFlow(request) { OrderStatusCall(order, pending, CachePolicy { true })(it) as PaymentResponse }
    }
}
