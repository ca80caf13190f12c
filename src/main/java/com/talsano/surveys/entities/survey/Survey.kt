package com.talsano.surveys.entities.survey

import com.talsano.surveys.core.targeting.displayfilter.DisplayFilter
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.theme.ThemeConfiguration
import com.talsano.surveys.entities.survey.translations.SurveyTranslation
import com.talsano.surveys.targeting.audience.Audience

/**
 * A survey ready for targeting and display: its points, its audiences and display filters built
 * from the targeting settings, and what the survey screen shows (theme, messages, translations).
 */
data class Survey(
    val id: String,
    val name: String?,
    val points: List<SurveyPoint>,
    val audiences: List<Audience>,
    val displayFilters: List<DisplayFilter>,
    val settings: SurveySettings,
    val themeConfiguration: ThemeConfiguration?,
    val defaultLanguage: String?,
    val translations: List<SurveyTranslation>,
    val followUpLimit: Int?,
    val fileUploadLimits: FileUploadLimits?,
) {
    val messages: SurveyMessages
        get() = settings.messages ?: SurveyMessages()
}
