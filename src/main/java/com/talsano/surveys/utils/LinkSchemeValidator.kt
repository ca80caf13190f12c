/*
 * Accepts a link only when its scheme, taken before the first colon and compared
 * case-insensitively, is http or https.
 */
package com.talsano.surveys.utils

object LinkSchemeValidator {
    private val ALLOWED_SCHEMES = setOf("http", "https")

    fun isAllowed(link: String?): Boolean {
        // A null link, or one without a colon, yields false.
        return link
            ?.substringBefore(':', "")
            ?.lowercase()
            ?.let { ALLOWED_SCHEMES.contains(it) }
            ?: false
    }
}
