/*
 * Failure for a non-500 HTTP error status; toString prints it under the Http label with request,
 * code and body.
 */
package net.jalvovia

data class HttpFailure(
    val request: HttpRequest,
    val code: Int,
    val body: String,
) : Failure() {
    override fun toString(): String = "Http(request=$request, code=$code, body=$body)"
}
