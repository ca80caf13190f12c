/*
 * Plain HTTP result pairing a numeric status code with the body text.
 */
package net.jalvovia

data class HttpResponse(
    val code: Int,
    val body: String,
)
