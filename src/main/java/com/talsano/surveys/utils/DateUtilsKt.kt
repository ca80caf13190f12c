/*
 * Formats a Date as an ISO 8601 string with a colon-separated offset in the chosen zone, which
 * defaults to the device zone, and exposes date-only extraction as a String extension.
 */
@file:JvmName("DateUtilsKt")

package com.talsano.surveys.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

private const val RFC_822_PATTERN_WITH_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"

private const val RFC_822_PATTERN_NO_MILLIS = "yyyy-MM-dd'T'HH:mm:ssZ"

private const val DATE_ONLY_ISO_PATTERN = "yyyy-MM-dd"

private const val RFC_TIMEZONE_SUFFIX = 2

private const val ISO_TIMEZONE_SUFFIX = 3

fun Date.toIsoString(timeZone: TimeZone = TimeZone.getDefault()): String {
    val dateFormat = SimpleDateFormat(RFC_822_PATTERN_NO_MILLIS, Locale.US).apply {
        this.timeZone = timeZone
    }
    // Insert a colon into the zone offset to turn RFC 822 into ISO 8601
    return dateFormat.format(this).run {
        // For example, +0530 becomes +05:30; UTC gives +00:00, not Z.
        val tz = this.takeLast(RFC_TIMEZONE_SUFFIX)
        "${dropLast(RFC_TIMEZONE_SUFFIX)}:$tz"
    }
}

fun String.getDateOnlyPart(): String? {
    return DateUtils.getDateOnlyPart(this)
}
