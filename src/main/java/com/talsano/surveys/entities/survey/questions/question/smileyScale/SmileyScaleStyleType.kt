/*
 * Lists the three smiley scale looks, and JSON uses the lowercase SerialName strings for them.
 */
package com.talsano.surveys.entities.survey.questions.question.smileyScale

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SmileyScaleStyleType {
    @SerialName("emojis")
    EMOJIS,

    @SerialName("outlined")
    OUTLINED,

    @SerialName("filled")
    FILLED,
}
