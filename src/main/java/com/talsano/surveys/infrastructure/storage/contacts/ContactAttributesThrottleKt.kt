/*
 * Holds the throttle window of five minutes and the one-minute interval between periodic sends.
 */
@file:JvmName("ContactAttributesThrottleKt")

package com.talsano.surveys.infrastructure.storage.contacts

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes

internal val THROTTLE_DELAY: Duration = 5.minutes

internal val TIMER_INTERVAL: Duration = 1.minutes
