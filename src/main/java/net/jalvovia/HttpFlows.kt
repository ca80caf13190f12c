package net.jalvovia

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Flow special function that wraps the call to the block function to create the result emission to the receiver.
 * Emits the started event, resolves the block function to transform it into a RequestResult object (Successful/Failure)
 * and emits the RequestResult object.
 *
 * Result of calls, proper errors or security errors must be managed outside of this function by the block function
 */
fun requestFlow(
    request: HttpRequest,
    block: suspend (HttpRequest) -> PaymentResponse
): Flow<Any> {
    // Emits exactly two items: RequestStarted, then one RequestResult. Both block and the mapping
    // run on Dispatchers.IO.
    return flow {
        // Primer evento para la experiencia de carga
        emit(RequestStarted(request))
        emit(
            try {
                // A throw from block or from toResult becomes UnknownFailure, so the flow emits it
                // instead of failing.
                val response = block(request)
                response.toResult() // convierte a RequestResult
            } catch (t: Throwable) {
                // Cualquier excepción inesperada se mapea a Failure genérico
                ResultFailure(UnknownFailure(request, t.message ?: "requestResultFlow()", t))
            }
        )
    }.flowOn(Dispatchers.IO)
}

/**
 * Each response subtype maps to ResultSuccess or ResultFailure. Because when is an expression, a
 * new subtype needs a branch here.
 */
fun PaymentResponse.toResult(): RequestResult {
    return when (this) {
        is PaymentSuccess -> {
            this.data.let { ResultSuccess(it) }
        }

        is HttpError -> {
            val code = this.code
            val body = this.body
            val request = this.request
            when (code) {
                // Code 500 is reported as Timeout, not HttpFailure.
                500 -> ResultFailure(Timeout(request, body.ifBlank { "Timeout" }))
                else -> ResultFailure(HttpFailure(request, code, body))
            }
        }

        is ParseError -> {
            val request = this.request
            val cause = this.cause
            val message = this.message
            ResultFailure(ParseFailure(request, message, cause))
        }

        is NetworkError -> {
            val request = this.request
            val cause = this.cause
            return ResultFailure(Connectivity(request, cause))
        }
    }
}

/**
 * Lowercases independent of locale and replaces only spaces: "Order Updates" gives
 * "order_updates_channel_id".
 */
fun channelIdFor(source: String): String =
    "${source.lowercase().replace(' ', '_')}_channel_id"
