/*
 * Pairs two Theme values, one held as light and one as dark.
 */
package com.talsano.surveys.entities.survey.theme

data class ThemeConfiguration(
    val light: Theme,
    val dark: Theme
)
