package com.talsano.surveys.entities.survey.theme

/** The theme's branding: logo, personalised header message and avatar. */
data class ThemeSettings(
    val companyLogo: String?,
    val personalization: Boolean?,
    val shortTextMessage: String?,
    val avatarImage: String?,
) {
    companion object {
        @JvmStatic
        fun empty(): ThemeSettings = ThemeSettings(null, null, null, null)
    }
}
