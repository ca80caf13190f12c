/*
 * Periods used by the trait throttle's send loop and deadline stamping.
 */
@file:JvmName("ContactAttributesThrottleKt")

package com.talsano.surveys.contacts

import kotlin.time.Duration.Companion.minutes

internal val TIMER_INTERVAL = 1.minutes

internal val THROTTLE_DELAY = 5.minutes
