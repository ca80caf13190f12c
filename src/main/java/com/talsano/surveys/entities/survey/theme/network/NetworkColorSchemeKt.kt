/*
 * Maps a network color scheme to the domain ColorScheme, passing the fields across in order.
 */
@file:JvmName("NetworkColorSchemeKt")

package com.talsano.surveys.entities.survey.theme.network

import com.talsano.surveys.entities.survey.theme.ColorScheme

fun NetworkColorScheme.toDomainModel() = ColorScheme(question, answer, button, background, progressBar)
