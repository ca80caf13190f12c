/*
 * Two image positions, spelled "top" and "bottom" in serialized data.
 */
package com.talsano.surveys.entities.survey.questions

import kotlinx.serialization.SerialName

public enum class ImagePosition {
    @SerialName("top")
    TOP,
    @SerialName("bottom")
    BOTTOM
}
