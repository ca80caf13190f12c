package com.talsano.surveys.core.targeting.audience.attributes

enum class AudienceUserFilterBooleanAttributeOperator : AudienceUserFilterAttributeOperator {
    IS_TRUE,
    IS_FALSE,
    ANY,
}
