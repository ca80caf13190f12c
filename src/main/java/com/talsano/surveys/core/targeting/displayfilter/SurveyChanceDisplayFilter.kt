package com.talsano.surveys.core.targeting.displayfilter

import com.talsano.surveys.core.providers.SurveyChanceStore
import com.talsano.surveys.core.targeting.SurveyChanceResult
import com.talsano.surveys.core.utils.DefaultRandomGenerator
import com.talsano.surveys.core.utils.RandomGenerator

/**
 * Draws once per survey (until the store is cleared) whether the visitor falls in the survey's
 * percentage. A survey without a percentage has no chance requirement.
 */
internal class SurveyChanceDisplayFilter(
    private val surveyId: String,
    private val percentage: Number?,
    private val surveyChanceStore: SurveyChanceStore,
    private val randomGenerator: RandomGenerator = DefaultRandomGenerator(),
) : DisplayFilter {
    override fun isSatisfied(): Boolean {
        if (percentage == null) return true
        val result = surveyChanceStore.findChanceResult(surveyId)
            ?: SurveyChanceResult.fromPercentage(randomGenerator.randomPercent(), percentage.toDouble())
                .also { surveyChanceStore.saveChanceResult(surveyId, it) }
        return result == SurveyChanceResult.SUCCESS
    }
}
