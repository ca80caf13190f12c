/*
 * Bundles five Int values, one for each styled survey element.
 */
package com.talsano.surveys.entities.survey.theme

data class ColorScheme(
    val question: Int,
    val answer: Int,
    val button: Int,
    val background: Int,
    val progressBar: Int
)
