package com.talsano.surveys.core.converters

import com.talsano.surveys.utils.DateUtils

/**
 * Parses ISO-8601 date-times ("2024-05-01T10:00:00Z", with or without millis) to epoch millis.
 */
fun interface DateTimeConverter {
    fun fromIsoStringToMillis(value: String): Long?

    companion object {
        @JvmField
        val DEFAULT: DateTimeConverter = DateTimeConverter { DateUtils.fromIsoStringToMillis(it) }
    }
}
