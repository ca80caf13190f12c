/*
 * PaymentResponse for an HTTP error status; toResult turns code 500 into Timeout and any other
 * code into HttpFailure.
 */
package net.jalvovia

data class HttpError(
    val code: Int,
    val body: String,
    val request: HttpRequest,
) : PaymentResponse()
