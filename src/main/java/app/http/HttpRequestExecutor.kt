package app.http

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import net.jalvovia.EncodingResult
import net.jalvovia.HttpError
import net.jalvovia.HttpRequest
import net.jalvovia.HttpResponse
import net.jalvovia.NetworkError
import net.jalvovia.ParseError
import net.jalvovia.PaymentResponse
import net.jalvovia.PaymentSuccess
import net.jalvovia.RetryConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Sends HttpRequests over HttpURLConnection and decodes their bodies with [json].
 * Timeouts are in milliseconds; null keeps the connection's default.
 */
class HttpRequestExecutor(
    val json: Json,
    private val connectTimeout: Long?,
    private val readTimeout: Long?,
) {
    /** Blocking call; an I/O failure is thrown as IOException. */
    fun execute(request: HttpRequest): HttpResponse {
        val connection = URL(request.fullUrl()).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.method
            connectTimeout?.let { connection.connectTimeout = it.toInt() }
            readTimeout?.let { connection.readTimeout = it.toInt() }
            request.headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
            if (request.body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(request.body.toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val body = stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
            return HttpResponse(code, body)
        } finally {
            connection.disconnect()
        }
    }

    /** A 2xx body decoded by [serializer] (an empty body counts as `{}`), else an HttpError. */
    fun <T> mapResponse(
        response: HttpResponse,
        serializer: KSerializer<T>,
        request: HttpRequest
    ): EncodingResult<T, HttpError, NetworkError> {
        if (response.code !in 200..299) return HttpError(response.code, response.body, request)
        return try {
            PaymentSuccess(json.decodeFromString(serializer, response.body.ifBlank { "{}" }))
        } catch (e: IllegalArgumentException) {
            ParseError(e.message ?: "Cannot parse response", request, e)
        }
    }

    /**
     * Sends the request up to policy.maxAttempts times, waiting delayBetweenMs between attempts:
     * again after a server error (retryOnServerError), a code in retryOnCodes, a network error
     * (observeNetwork), or a success that pollWhile still polls on or pollConsume refuses.
     */
    suspend fun <T> executeWithRetry(
        request: HttpRequest,
        policy: RetryConfig,
        serializer: KSerializer<T>
    ): EncodingResult<T, HttpError, NetworkError> {
        var attempt = 0
        while (true) {
            attempt++
            val result: PaymentResponse = try {
                mapResponse(withContext(Dispatchers.IO) { execute(request) }, serializer, request)
            } catch (e: IOException) {
                NetworkError(request, e)
            }
            val again = when (result) {
                is HttpError -> (policy.retryOnServerError && result.code >= 500) || result.code in policy.retryOnCodes
                is NetworkError -> policy.observeNetwork
                is PaymentSuccess -> policy.pollWhile?.shouldPoll(result.data) == true || !policy.pollConsume(result.data)
                else -> false
            }
            if (!again || attempt >= policy.maxAttempts) return result
            delay(policy.delayBetweenMs)
        }
    }
}
