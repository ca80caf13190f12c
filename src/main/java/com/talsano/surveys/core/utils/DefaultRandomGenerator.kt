/*
 * Gives a uniform random percent, at least 0 and below 100.
 */
package com.talsano.surveys.core.utils

import kotlin.random.Random

internal class DefaultRandomGenerator : RandomGenerator {
    override fun randomPercent(): Double {
        return Random.nextDouble(100.0)
    }
}
