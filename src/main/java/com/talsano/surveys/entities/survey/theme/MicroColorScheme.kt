package com.talsano.surveys.entities.survey.theme

/** The micro theme's colours are the survey colour scheme itself. */
typealias MicroColorScheme = ColorScheme
