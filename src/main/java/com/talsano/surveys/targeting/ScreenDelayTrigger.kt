/*
 * Pairs a screen name with its display delay in seconds.
 */
package com.talsano.surveys.targeting

internal data class ScreenDelayTrigger(
    val screenName: String,
    val delayInSeconds: Int
)
