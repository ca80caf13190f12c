/*
 * PaymentResponse for an unparsable body; toResult maps it to ParseFailure with the same fields.
 */
package net.jalvovia

data class ParseError(
    val message: String,
    val request: HttpRequest,
    val cause: Exception,
) : PaymentResponse()
