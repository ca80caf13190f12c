/*
 * Operators a date-time trait rule can use; each decodes from its @SerialName, and the date-time
 * rule passes them to the core rule without mapping.
 */
package com.talsano.surveys.entities.survey.audience.attributes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class AudienceUserFilterDateTimeAttributeOperator : AudienceUserFilterAttributeOperator {
    @SerialName("is_earlier_than")
    IS_EARLIER_THAN,

    @SerialName("is_later_than")
    IS_LATER_THAN,

    @SerialName("is_on_the_date")
    IS_ON_THE_DATE,

    @SerialName("is_between")
    IS_BETWEEN,

    @SerialName("is_not_between")
    IS_NOT_BETWEEN,

    @SerialName("any")
    ANY,
}
