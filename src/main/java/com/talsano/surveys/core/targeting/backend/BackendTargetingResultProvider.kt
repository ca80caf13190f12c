/*
 * Answers whether backend targeting lets a given audience id or survey id pass.
 */
package com.talsano.surveys.core.targeting.backend

interface BackendTargetingResultProvider {
    fun isAudienceSatisfied(audienceId: Long): Boolean

    fun isFrequencySatisfied(surveyId: String): Boolean
}
