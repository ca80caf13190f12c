/*
 * Converts ISO 8601 timestamps to epoch milliseconds by rewriting the zone offset into the
 * colon-free form that SimpleDateFormat's Z parses, trying a millisecond pattern before a
 * seconds-only one; it also extracts a UTC date part and measures the gap between two instants.
 */
package com.talsano.surveys.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

internal object DateUtils {

    internal fun fromIsoStringToMillis(dateTimeIso: String): Long? {
        // Turns Z into +00:00 so that both offset styles share one shape.
        val dateUtc = dateTimeIso.replace("Z", "+00:00")
        // Drop the colon from the zone offset so the RFC 822 pattern can parse it
        val preprocessedDate = buildString {
            // For example, an offset of +05:30 becomes +0530.
            append(dateUtc.dropLast(3))
            append(dateUtc.takeLast(2))
        }
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        // A null from the millisecond pattern falls back to the seconds-only pattern; null again
        // means the value is not a zoned timestamp.
        return sdf.tryParseToMillis(preprocessedDate) ?: kotlin.run {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.tryParseToMillis(preprocessedDate)
        }
    }

    internal fun getDateOnlyPart(inputDate: String): String? {
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            // parse ignores trailing text, so a full timestamp yields just its date, formatted
            // again in UTC.
            val date = sdf.parse(inputDate)
            date?.let { sdf.format(date) }
        } catch (e: ParseException) {
            null
        }
    }

    internal fun isZonedDateTimeIsoString(value: String): Boolean {
        return fromIsoStringToMillis(value) != null
    }

    @JvmStatic
    fun differenceBetweenDates(oldDate: Date, newDate: Date, timeUnit: TimeUnit): Long {
        return differenceBetweenDates(oldDate.time, newDate.time, timeUnit)
    }

    fun differenceBetweenDates(oldDateMs: Long, newDateMs: Long, timeUnit: TimeUnit): Long {
        val differenceMilliseconds = newDateMs - oldDateMs
        // convert truncates toward zero, so 90 minutes in HOURS gives 1; the result is negative
        // when newDate is earlier.
        return timeUnit.convert(differenceMilliseconds, TimeUnit.MILLISECONDS)
    }

    fun SimpleDateFormat.tryParseToMillis(input: String): Long? {
        return try {
            parse(input)?.time
        } catch (e: ParseException) {
            null
        }
    }
}
