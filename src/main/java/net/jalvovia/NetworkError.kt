/*
 * PaymentResponse for an I/O failure; toResult maps it to a Connectivity failure.
 */
package net.jalvovia

import java.io.IOException

data class NetworkError(
    val request: HttpRequest,
    val cause: IOException,
) : PaymentResponse()
