package com.talsano.surveys.core.utils

/**
 * Source of the random percentage a survey's display chance is compared with.
 */
internal interface RandomGenerator {
    fun randomPercent(): Double
}
