/*
 * Occurrence count plus first and last occurrence times, in milliseconds, for one named event.
 */
package com.talsano.surveys.core.models

data class ActiveEventHistory(
    val eventName: String,
    val occurrenceCount: Long,
    val firstOccurrenceMs: Long,
    val lastOccurrenceMs: Long
)
