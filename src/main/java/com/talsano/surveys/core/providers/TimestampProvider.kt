package com.talsano.surveys.core.providers

/**
 * Wall-clock time in milliseconds; tests hand in a fixed clock.
 */
fun interface TimestampProvider {
    fun currentTimeMillis(): Long

    companion object {
        @JvmField
        val SYSTEM: TimestampProvider = TimestampProvider { System.currentTimeMillis() }
    }
}
