/*
 * Operators a string trait rule can use, decoded from their @SerialName; toCoreOperator() maps
 * each one to its core counterpart before the rule is built.
 */
package com.talsano.surveys.entities.survey.audience.attributes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class AudienceUserFilterStringAttributeOperator : AudienceUserFilterAttributeOperator {
    @SerialName("is_equal")
    IS_EQUAL,

    @SerialName("is_not_equal")
    IS_NOT_EQUAL,

    @SerialName("contains")
    CONTAINS,

    @SerialName("does_not_contain")
    DOES_NOT_CONTAIN,

    @SerialName("exists")
    EXISTS,

    @SerialName("does_not_exist")
    DOES_NOT_EXIST,

    @SerialName("any")
    ANY,
}
