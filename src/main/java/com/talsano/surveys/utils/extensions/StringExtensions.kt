/*
 * Null-safe fallbacks that return the receiver unless it is null or empty, or null or
 * whitespace-only for the blank variants, in which case the default is returned.
 */
package com.talsano.surveys.utils.extensions

internal fun String?.ifNullOrEmpty(defaultValue: String): String {
    return if (this.isNullOrEmpty()) {
        defaultValue
    } else {
        this
    }
}

internal fun String?.ifNullOrBlank(defaultValue: String): String {
    return if (this.isNullOrBlank()) {
        defaultValue
    } else {
        this
    }
}

internal fun String?.ifNullOrBlankNullable(defaultValue: String?): String? {
    return if (this.isNullOrBlank()) {
        defaultValue
    } else {
        this
    }
}
