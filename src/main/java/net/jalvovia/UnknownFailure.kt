/*
 * Failure wrapping any exception thrown inside requestFlow's block, printed under the Unknown
 * label.
 */
package net.jalvovia

data class UnknownFailure(
    val request: HttpRequest,
    val message: String,
    val cause: Throwable,
) : Failure() {
    override fun toString(): String = "Unknown(request=$request, message=$message, cause=$cause)"
}
