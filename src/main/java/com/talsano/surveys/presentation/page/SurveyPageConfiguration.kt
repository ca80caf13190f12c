/*
 * Flags that set a survey page's layout: full screen, footer, navigation buttons and first point.
 */
package com.talsano.surveys.presentation.page

internal data class SurveyPageConfiguration(
    val isFullScreen: Boolean,
    val isFooterVisible: Boolean,
    val hasNavigationButtons: Boolean,
    val isFirstSurveyPoint: Boolean,
)
