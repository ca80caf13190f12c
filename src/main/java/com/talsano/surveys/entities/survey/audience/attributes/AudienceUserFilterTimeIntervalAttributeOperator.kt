/*
 * The two comparisons a time-interval trait rule offers, decoded by @SerialName and mapped through
 * toCoreOperator().
 */
package com.talsano.surveys.entities.survey.audience.attributes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class AudienceUserFilterTimeIntervalAttributeOperator : AudienceUserFilterAttributeOperator {
    @SerialName("is_greater_than")
    IS_GREATER_THAN,

    @SerialName("is_less_than")
    IS_LESS_THAN,
}
