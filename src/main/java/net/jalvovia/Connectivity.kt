/*
 * Failure that toResult builds from a NetworkError, keeping its request and IOException cause.
 */
package net.jalvovia

import java.io.IOException

data class Connectivity(
    val request: HttpRequest,
    val cause: IOException,
) : Failure()
