/*
 * Holds the five colors of a survey theme as sent over the network, with each color kept as an Int
 * and read or written through ColorSerializer.
 */
package com.talsano.surveys.entities.survey.theme.network

import com.talsano.surveys.infrastructure.serialization.ColorSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding needs all five keys, and progressBar is read from
 * progress_bar.
 */
@Serializable
data class NetworkColorScheme(
    @Serializable(with = ColorSerializer::class)
    val question: Int,
    @Serializable(with = ColorSerializer::class)
    val answer: Int,
    @Serializable(with = ColorSerializer::class)
    val button: Int,
    @Serializable(with = ColorSerializer::class)
    val background: Int,
    @Serializable(with = ColorSerializer::class)
    @SerialName("progress_bar")
    val progressBar: Int,
)
