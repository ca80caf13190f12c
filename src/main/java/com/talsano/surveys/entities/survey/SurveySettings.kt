package com.talsano.surveys.entities.survey

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A survey's targeting and presentation settings. Null targeting values leave a filter without
 * its requirement; the presentation flags default to off.
 */
@Serializable
data class SurveySettings(
    @SerialName("display_not_engaged")
    val displayNotEngaged: Boolean? = null,
    @SerialName("display_delay_seconds")
    val displayDelaySeconds: Int? = null,
    /** The chance, 0 to 100, that a visitor who meets the targeting is shown the survey. */
    val percentage: Double? = null,
    val recurring: Boolean? = null,
    @SerialName("recurring_period_seconds")
    val recurringPeriodSeconds: Long? = null,
    @SerialName("full_screen")
    val isFullScreen: Boolean = false,
    @SerialName("hide_footer")
    val hideFooter: Boolean = false,
    @SerialName("navigation_buttons")
    val hasNavigationButtons: Boolean = false,
    @SerialName("progress_bar")
    val showProgressBar: Boolean = false,
    @SerialName("language_selector")
    val showLanguageSelector: Boolean = false,
    val messages: SurveyMessages? = null,
)
