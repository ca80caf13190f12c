/*
 * Converts decoded network theme settings into the domain ThemeSettings, copying all four fields
 * unchanged, nulls included.
 */
@file:JvmName("NetworkThemeSettingsKt")

package com.talsano.surveys.entities.survey.theme.network

import com.talsano.surveys.entities.survey.theme.ThemeSettings

internal fun NetworkThemeSettings.toDomainModel() = ThemeSettings(
    companyLogo = companyLogo,
    personalization = personalization,
    shortTextMessage = shortTextMessage,
    avatarImage = avatarImage
)
