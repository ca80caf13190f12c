/*
 * Keeps an inclusive start and end pair of date strings and checks whether a given date string
 * falls between them.
 */
package com.talsano.surveys.utils

class StringDateRange private constructor(val start: String, val end: String) {
    companion object {
        fun fromIsoDates(dates: List<String>): StringDateRange? {
            return if (dates.size == 2) {
                val start = dates[0].getDateOnlyPart() ?: return null
                val end = dates[1].getDateOnlyPart() ?: return null
                StringDateRange(start, end)
            } else {
                null
            }
        }
    }

    fun contains(date: String): Boolean {
        // This compares strings, so it follows date order only when all values share one
        // fixed-width layout.
        return date <= end && date >= start
    }
}
