package com.talsano.surveys.entities.survey.theme

/** The survey's presentation theme; only the micro theme exists. */
enum class ThemeType {
    MICRO,
}
