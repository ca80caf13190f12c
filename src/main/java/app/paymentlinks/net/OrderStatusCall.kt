/*
 * Fetches an order's status as an OrderResponseDTO through the executor's retrying call, after
 * logging the order parameters. A RetryConfig is built from the validation settings and the two
 * polling objects given to the constructor. Its timeoutMs then caps the whole retrying call. When
 * that cap fires, the timeout becomes a result value instead of an exception: a NetworkError or a
 * synthetic HTTP 500.
 */
package app.paymentlinks.net

import app.logging.AcLogger
import app.analytics.serialization.ConfirmOrderRequestDTO
import app.paymentlinks.dto.OrderResponseDTO
import app.retry.CachePolicy
import app.retry.RetryParams
import com.solvivo.paymentlinks.config.ConfigManager
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import net.jalvovia.EncodingResult
import net.jalvovia.HttpError
import net.jalvovia.HttpRequest
import net.jalvovia.NetworkError
import net.jalvovia.RetryConfig
import java.io.IOException

class OrderStatusCall(
    private val orderParams: ConfirmOrderRequestDTO,
    private val cacheKey: RetryParams,
    private val retryParams: CachePolicy
) {
    suspend operator fun invoke(
        request: HttpRequest
    ): EncodingResult<OrderResponseDTO, HttpError, NetworkError> {
        AcLogger.log(
            "PaymentLinksRepoImpl.getOrderStatus",
            "Fetching order status: $orderParams"
        )
        val v = PaymentLinksApi.validation()
        val executor = PaymentLinksApi.executor.value
        // Slots are matched by type: cacheKey (a RetryParams) fills pollWhile, and retryParams
        // (a CachePolicy) fills pollConsume. retry, rate and timeout of the validation settings set
        // attempts, delay and timeout.
        val policy = RetryConfig(
            maxAttempts = v.retry,
            delayBetweenMs = v.rate.toLong(),
            timeoutMs = v.timeout.toLong(),
            pollWhile = cacheKey,
            pollConsume = retryParams
        )
        AcLogger.log(
            "DefaultHttpExecutor.execute",
            "Executing request: $request. policy: $policy"
        )

        return try {
            // withTimeout bounds every attempt and every delay together, not each attempt on its
            // own; a timeoutMs of 0 or less cancels at once.
            withTimeout(policy.timeoutMs) {
                executor.executeWithRetry(
                    request,
                    policy,
                    OrderResponseDTO.serializer()
                )
            }
        } catch (e: TimeoutCancellationException) {
            // When observeNetwork is set, any observer value other than 1 gives a NetworkError,
            // while 1 falls through to the 500; other exceptions are not caught.
            if (policy.observeNetwork &&
                ConfigManager.networkObserver.flow.value != 1
            ) NetworkError(request, IOException("Timeout reached! No internet!"))
            else HttpError(500, "Timeout!", request)
        }
    }
}
