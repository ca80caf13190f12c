/*
 * Operators a number trait rule can use, decoded from the JSON names in @SerialName. Unlike the
 * string and time-interval operators, they reach the core number rule as decoded, with no
 * toCoreOperator() step.
 */
package com.talsano.surveys.entities.survey.audience.attributes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class AudienceUserFilterNumberAttributeOperator : AudienceUserFilterAttributeOperator {
    @SerialName("is_equal")
    IS_EQUAL,

    @SerialName("is_not_equal")
    IS_NOT_EQUAL,

    @SerialName("is_greater_than")
    IS_GREATER_THAN,

    @SerialName("is_greater_than_or_equal")
    IS_GREATER_THAN_OR_EQUAL,

    @SerialName("is_less_than")
    IS_LESS_THAN,

    @SerialName("is_less_than_or_equal")
    IS_LESS_THAN_OR_EQUAL,

    @SerialName("is_between")
    IS_BETWEEN,

    @SerialName("is_not_between")
    IS_NOT_BETWEEN,

    @SerialName("any")
    ANY,
}
