/*
 * Builds a date range from a two-item list of ISO dates and tests date strings against it by plain
 * string comparison, inclusive at both ends.
 */
package com.talsano.surveys.core.utils

internal class StringDateRange private constructor(
    val start: String,
    val end: String,
) {
    companion object {
        fun fromIsoDates(dates: List<String>): StringDateRange? {
            // Any other list size, or a date with no date part, gives null.
            if (dates.size != 2) {
                return null
            }
            val start = getDateOnlyPart(dates[0]) ?: return null
            val end = getDateOnlyPart(dates[1]) ?: return null
            return StringDateRange(start, end)
        }
    }

    operator fun contains(date: String): Boolean = date <= end && date >= start
}
