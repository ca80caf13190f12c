/*
 * Failure for an unparsable response, printed by toString under the Parse label.
 */
package net.jalvovia

data class ParseFailure(
    val request: HttpRequest,
    val message: String,
    val cause: Exception,
) : Failure() {
    override fun toString(): String = "Parse(request=$request, message=$message, cause=$cause)"
}
