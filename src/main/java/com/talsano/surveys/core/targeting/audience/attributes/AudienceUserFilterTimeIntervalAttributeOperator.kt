/*
 * Time comparisons that check the current time against the trait time plus the interval.
 */
package com.talsano.surveys.core.targeting.audience.attributes

enum class AudienceUserFilterTimeIntervalAttributeOperator : AudienceUserFilterAttributeOperator {
    IS_GREATER_THAN,
    IS_LESS_THAN,
}
