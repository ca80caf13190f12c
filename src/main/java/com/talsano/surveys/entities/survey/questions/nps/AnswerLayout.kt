package com.talsano.surveys.entities.survey.questions.nps

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** How the eleven NPS options are laid out; Default picks by screen width. */
@Serializable
enum class AnswerLayout {
    @SerialName("default")
    Default,

    @SerialName("horizontal")
    Horizontal,

    @SerialName("vertical")
    Vertical,
}
