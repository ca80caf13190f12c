package com.talsano.surveys.core.targeting.audience

/**
 * One condition of an audience.
 */
interface AudienceFilter {
    fun isSatisfied(): Boolean
}
