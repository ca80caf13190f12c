/*
 * Operators a boolean trait rule can use, decoded from the JSON names in @SerialName.
 */
package com.talsano.surveys.entities.survey.audience.attributes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class AudienceUserFilterBooleanAttributeOperator : AudienceUserFilterAttributeOperator {
    @SerialName("is_true")
    IS_TRUE,

    @SerialName("is_false")
    IS_FALSE,

    @SerialName("any")
    ANY,
}
