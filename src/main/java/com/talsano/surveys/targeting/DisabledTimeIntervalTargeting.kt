/*
 * No-op time-interval targeting: start and clear do nothing, and this class never calls
 * onTimePassed.
 */
package com.talsano.surveys.targeting

internal class DisabledTimeIntervalTargeting : TimeIntervalTargeting {
    override var onTimePassed: () -> Unit = { }

    override fun start() = Unit

    override fun clear() = Unit
}
