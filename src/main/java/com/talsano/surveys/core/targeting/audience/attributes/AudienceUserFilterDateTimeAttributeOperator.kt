package com.talsano.surveys.core.targeting.audience.attributes

enum class AudienceUserFilterDateTimeAttributeOperator : AudienceUserFilterAttributeOperator {
    IS_EARLIER_THAN,
    IS_LATER_THAN,
    IS_ON_THE_DATE,
    IS_BETWEEN,
    IS_NOT_BETWEEN,
    ANY,
}
