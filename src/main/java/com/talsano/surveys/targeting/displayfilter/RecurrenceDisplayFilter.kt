package com.talsano.surveys.targeting.displayfilter

import com.talsano.surveys.core.providers.PresentationTimesProvider
import com.talsano.surveys.core.providers.SeenSurveysProvider
import com.talsano.surveys.core.targeting.backend.BackendTargetingResultProvider
import com.talsano.surveys.core.targeting.displayfilter.DisplayFilter
import com.talsano.surveys.entities.survey.SurveySettings
import com.talsano.surveys.utils.TimestampProvider

/**
 * Whether the survey may be shown again. In contact mode the backend decides the frequency. Else a
 * survey never seen passes; a seen one passes only when it recurs and its period has passed since
 * it was last shown.
 */
internal class RecurrenceDisplayFilter(
    private val surveyId: String,
    private val settings: SurveySettings,
    private val isContactMode: Boolean,
    private val backendTargetingResultProvider: BackendTargetingResultProvider,
    private val seenSurveysProvider: SeenSurveysProvider,
    private val presentationTimesProvider: PresentationTimesProvider,
    private val timestampProvider: TimestampProvider,
) : DisplayFilter {
    override fun isSatisfied(): Boolean {
        if (isContactMode) return backendTargetingResultProvider.isFrequencySatisfied(surveyId)
        if (!seenSurveysProvider.wasSurveySeen(surveyId)) return true
        if (settings.recurring != true) return false

        val lastShownMs = presentationTimesProvider.loadLastPresentationTimes()[surveyId] ?: return true
        val periodMs = (settings.recurringPeriodSeconds ?: 0L) * 1000L
        return timestampProvider.currentTimeMillis() - lastShownMs >= periodMs
    }
}
