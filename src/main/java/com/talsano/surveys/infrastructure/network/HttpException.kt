package com.talsano.surveys.infrastructure.network

import java.io.IOException

/**
 * The server answered with a status outside 2xx. [errorBody] is the response body, if any.
 */
open class HttpException @JvmOverloads constructor(
    val responseCode: Int,
    val errorBody: String? = null,
) : IOException("HTTP error $responseCode")

/**
 * Server errors, timeouts and rate limits may pass on a later try; other client errors will not.
 */
fun HttpException.canRetry(): Boolean =
    responseCode >= 500 || responseCode == HTTP_REQUEST_TIMEOUT || responseCode == HTTP_TOO_MANY_REQUESTS

private const val HTTP_REQUEST_TIMEOUT = 408
private const val HTTP_TOO_MANY_REQUESTS = 429
