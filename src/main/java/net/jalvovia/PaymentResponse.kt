package net.jalvovia

/**
 * What a request block returns: PaymentSuccess with the decoded data, or HttpError, ParseError,
 * NetworkError. toResult turns it into a RequestResult.
 */
sealed class PaymentResponse

data class PaymentSuccess(
    val data: Any?,
) : PaymentResponse()

/**
 * A response whose success type is T and whose error types are E and N (all of them PaymentResponse).
 */
typealias EncodingResult<T, E, N> = PaymentResponse
