/*
 * Runs one of four repository requests chosen by an integer kind: session cancellation, boot
 * fetch, analytics post or log post. Three of them build a retry policy from the validation
 * settings and run the executor's retrying call under runWithWatchdog. runWithWatchdog turns a
 * timeout into a NetworkError or a synthetic 500. The boot fetch instead sends a single request on
 * the IO dispatcher and maps the response, with no retry policy or timeout.
 */
package app.paymentlinks.net

import app.http.RequestCoroutine
import app.logging.AcLogger
import app.paymentlinks.dto.BootResponseDTO
import app.paymentlinks.dto.CancelSessionResponseDTO
import com.solvivo.paymentlinks.config.ConfigManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.builtins.serializer
import net.jalvovia.EncodingResult
import net.jalvovia.HttpError
import net.jalvovia.HttpRequest
import net.jalvovia.NetworkError
import net.jalvovia.RetryConfig
import java.io.IOException

class RepoApiCall(
    private val kind: Int,
    private val payload: Any?
) {
    // kind selects the repository call; payload is only used for logging
    suspend operator fun invoke(request: HttpRequest): Any = when (kind) {
        // The result type is Any, so callers cast it to the branch's EncodingResult; any kind
        // besides 0, 1 or 2, for example -1 or 5, goes to postLogEvent.
        0 -> cancelSession(request)
        1 -> getBoot(request)
        2 -> postAnalyticsEvent(request)
        else -> postLogEvent(request)
    }

    private suspend fun cancelSession(
        request: HttpRequest
    ): EncodingResult<CancelSessionResponseDTO, HttpError, NetworkError> {
        AcLogger.log(
            "PaymentLinksRepoImpl.cancelSession",
            "Posting session cancellation: $payload"
        )
        val http = PaymentLinksApi.executor.value
        val policy = PaymentLinksApi.retryConfig(PaymentLinksApi.validation())
        AcLogger.log(
            "DefaultHttpExecutor.execute",
            "Executing request: $request. policy: $policy"
        )
        // runWithWatchdog applies policy.timeoutMs to the entire retrying call and turns a timeout
        // into a result.
        return runWithWatchdog<CancelSessionResponseDTO>(request, policy) {
            http.executeWithRetry(
                request,
                policy,
                CancelSessionResponseDTO.serializer()
            )
        }
    }

    private suspend fun getBoot(
        request: HttpRequest
    ): EncodingResult<BootResponseDTO, HttpError, NetworkError> {
        AcLogger.log("PaymentLinksRepoImpl.getBoot", "Fetching boot..")
        val httpExecutor = PaymentLinksApi.executor.value
        AcLogger.log("DefaultHttpExecutor.execute", "Executing request: $request")

        return try {
            // The single request runs on Dispatchers.IO with no RetryConfig and no withTimeout, so
            // nothing here cuts off a slow server.
            val response = withContext(Dispatchers.IO) {
                RequestCoroutine(request, httpExecutor).invoke()
            }
            // Mapping runs after withContext returns, so it happens on the caller's dispatcher
            // rather than on Dispatchers.IO.
            httpExecutor.mapResponse(response, BootResponseDTO.serializer(), request)
        } catch (e: IOException) {
            NetworkError(request, e)
        }
    }

    private suspend fun postAnalyticsEvent(request: HttpRequest): EncodingResult<Unit, HttpError, NetworkError> {
        AcLogger.log("PaymentLinksRepoImpl.postAnalyticsEvent", "Posting analytics: $payload")
        val http = PaymentLinksApi.executor.value
        val policy = PaymentLinksApi.retryConfig(PaymentLinksApi.validation())
        AcLogger.log(
            "DefaultHttpExecutor.execute",
            "Executing request: $request. policy: $policy"
        )

        return runWithWatchdog<Unit>(request, policy) {
            http.executeWithRetry(
                request,
                policy,
                Unit.serializer()
            )
        }
    }

    private suspend fun postLogEvent(request: HttpRequest): EncodingResult<Unit, HttpError, NetworkError> {
        AcLogger.log("PaymentLinksRepoImpl.postLogEvent", "Posting log: $payload")
        val http = PaymentLinksApi.executor.value
        val policy = PaymentLinksApi.retryConfig(PaymentLinksApi.validation())
        AcLogger.log(
            "DefaultHttpExecutor.execute",
            "Executing request: $request. policy: $policy"
        )

        // Matches postAnalyticsEvent apart from the log tag: the same policy source and the same
        // Unit result.
        return runWithWatchdog<Unit>(request, policy) {
            http.executeWithRetry(
                request,
                policy,
                Unit.serializer()
            )
        }
    }

    // On timeout: a network error when connectivity is observed and offline, otherwise a synthetic 500
    private suspend inline fun <T> runWithWatchdog(
        request: HttpRequest,
        policy: RetryConfig,
        crossinline block: suspend () -> EncodingResult<T, HttpError, NetworkError>
    ): EncodingResult<T, HttpError, NetworkError> {
        // crossinline is required because block is called inside the withTimeout lambda, where a
        // non-local return is not allowed.
        return try {
            // A timeoutMs of 0 or less throws at once, so the fallback result comes back without
            // block running.
            withTimeout(policy.timeoutMs) { block() }
        } catch (e: TimeoutCancellationException) {
            // With observeNetwork off, every timeout becomes HttpError 500 whatever the connection
            // state.
            if (policy.observeNetwork &&
                ConfigManager.networkObserver.flow.value != 1
            ) NetworkError(request, IOException("Timeout reached! No internet!"))
            else HttpError(500, "Timeout!", request)
        }
    }
}
