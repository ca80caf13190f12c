/*
 * Decides whether a user fits a time-interval rule: it finds the trait by name, parses its value
 * as an ISO timestamp in milliseconds, adds the first configured interval and compares the sum
 * with the provider's current time.
 */
package com.talsano.surveys.targeting.attributes

import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterTimeIntervalAttributeOperator
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterTimeIntervalAttributeOperator.ANY
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterTimeIntervalAttributeOperator.IS_GREATER_THAN
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterTimeIntervalAttributeOperator.IS_LESS_THAN
import com.talsano.surveys.traits.UserTrait
import com.talsano.surveys.utils.DateUtils
import com.talsano.surveys.utils.TimestampProvider

internal class AudienceUserFilterTimeIntervalAttribute(
    private val name: String,
    private val operator: AudienceUserFilterTimeIntervalAttributeOperator,
    private val values: List<Long>,
    private val timestampProvider: TimestampProvider
) : AudienceUserFilterAttribute {
    /**
     * A missing trait fails for every operator, ANY included.
     */
    override fun isSatisfiedBy(userTraits: List<UserTrait>): Boolean {
        // Find the attribute key in user traits
        val userAttribute = userTraits
            .find { it.key == name } ?: return false
        // A null value, or one that yields no millis, passes only under ANY, where the trait being
        // present is enough.
        val timestamp = userAttribute.value?.let { DateUtils.fromIsoStringToMillis(it) }
            ?: return operator == AudienceUserFilterTimeIntervalAttributeOperator.ANY
        // Only the first interval counts and any further values are ignored; an empty list passes
        // only under ANY.
        val offset = values.firstOrNull()
            ?: return operator == AudienceUserFilterTimeIntervalAttributeOperator.ANY

        // Example: timestamp 1000, interval 500 and now 2000 give 2000 > 1500, so IS_GREATER_THAN
        // holds and IS_LESS_THAN fails; at now exactly 1500 both fail.
        return when (operator) {
            // Check if more time than the interval has passed since the trait's timestamp
            IS_GREATER_THAN -> timestampProvider.currentTimeMillis() > timestamp + offset

            // Check if less time than the interval has passed since the trait's timestamp
            IS_LESS_THAN -> timestampProvider.currentTimeMillis() < timestamp + offset

            // Check if a user trait has any value
            ANY -> true
        }
    }
}
