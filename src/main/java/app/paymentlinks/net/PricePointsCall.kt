/*
 * Fetches price points as a PricePointsDTO, using the retry policy that PaymentLinksApi derives
 * from the validation settings. That policy's timeoutMs caps the whole retrying call, and a
 * timeout is returned as a NetworkError or a synthetic 500 rather than thrown.
 */
package app.paymentlinks.net

import app.logging.AcLogger
import app.paymentlinks.dto.PricePointsDTO
import com.solvivo.paymentlinks.config.ConfigManager
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import net.jalvovia.EncodingResult
import net.jalvovia.HttpError
import net.jalvovia.HttpRequest
import net.jalvovia.NetworkError
import java.io.IOException

class PricePointsCall {
    suspend operator fun invoke(
        request: HttpRequest
    ): EncodingResult<PricePointsDTO, HttpError, NetworkError> {
        AcLogger.log("PaymentLinksRepoImpl.getPricePoints", "Fetching PP..")
        val executor = PaymentLinksApi.executor.value
        // One policy value drives both the retry behaviour and the outer withTimeout, so changing
        // the validation timeout moves both.
        val policy = PaymentLinksApi.retryConfig(PaymentLinksApi.validation())
        AcLogger.log(
            "DefaultHttpExecutor.execute",
            "Executing request: $request. policy: $policy"
        )
        return try {
            withTimeout(policy.timeoutMs) {
                executor.executeWithRetry(
                    request,
                    policy,
                    PricePointsDTO.serializer()
                )
            }
        } catch (e: TimeoutCancellationException) {
            // Only TimeoutCancellationException is handled here; any other exception from the
            // retrying call reaches the caller.
            if (policy.observeNetwork &&
                ConfigManager.networkObserver.flow.value != 1
            ) NetworkError(request, IOException("Timeout reached! No internet!"))
            else HttpError(500, "Timeout!", request)
        }
    }
}
