package com.talsano.surveys.entities.survey.theme.network

internal enum class NetworkThemeType {
    MICRO,
}
