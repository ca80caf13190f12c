/*
 * Names the string comparisons that the string attribute filter handles in an exhaustive when.
 */
package com.talsano.surveys.core.targeting.audience.attributes

enum class AudienceUserFilterStringAttributeOperator : AudienceUserFilterAttributeOperator {
    IS_EQUAL,
    IS_NOT_EQUAL,
    CONTAINS,
    DOES_NOT_CONTAIN,
    EXISTS,
    DOES_NOT_EXIST,
    ANY,
}
