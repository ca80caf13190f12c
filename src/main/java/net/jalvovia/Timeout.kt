/*
 * Failure that toResult produces for HTTP 500, using the body as message, or "Timeout" when the
 * body is blank.
 */
package net.jalvovia

data class Timeout(
    val request: HttpRequest,
    val message: String,
) : Failure()
