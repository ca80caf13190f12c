package com.talsano.surveys.targeting

/**
 * Calls onTimePassed at intervals after start(), so targeting is checked again while nothing else
 * happens.
 */
internal interface TimeIntervalTargeting {
    var onTimePassed: () -> Unit

    fun start()

    fun clear()
}
