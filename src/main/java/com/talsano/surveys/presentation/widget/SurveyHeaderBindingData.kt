package com.talsano.surveys.presentation.widget

import com.talsano.surveys.entities.survey.theme.ThemeSettings
import com.talsano.surveys.infrastructure.network.image.TalsanoImageLoader

/**
 * What the survey header shows: the company logo from the theme, the progress in percent and the
 * language selector.
 */
internal data class SurveyHeaderBindingData(
    val surveyTheme: ThemeSettings,
    val imageLoader: TalsanoImageLoader,
    val shouldShowProgressBar: Boolean,
    val value: Int,
    val shouldShowLanguageSelector: Boolean,
    val availableLanguages: List<String>,
    val currentLanguage: String?,
)
